/*
 * Reacts to the media player finishing a track. It resets the buffer percentage and position to
 * zero, then sends event 18 with both arguments zero.
 */
package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

// Handles completion events sent by the media player
final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final VideoPlayer owner;
	
	MediaCompletionListener( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onCompletion( MediaPlayer mp ) {
		VideoPlayer player = owner;
		player.bufferPercent = 0;
		player.position = 0;
		player.sendEvent( 18, 0, 0 );
	}
}
