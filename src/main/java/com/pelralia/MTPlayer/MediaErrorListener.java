/*
 * Reports media player errors as event 19, carrying the current position and duration. If playback
 * had already progressed, it first sets retryCount to 10.
 */
package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

// Handles error events sent by the media player
final class MediaErrorListener implements MediaPlayer.OnErrorListener {
	final VideoPlayer owner;
	
	MediaErrorListener( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onError( MediaPlayer mp, int what, int extra ) {
		VideoPlayer player = owner;
		if ( player.duration > 0 && player.position > 0 ) {
			player.retryCount = 10;
		}
		player.sendEvent( 19, player.position, player.duration );
		// Returning true marks the error handled, so MediaPlayer does not also call the completion
		// listener.
		return true;
	}
}
