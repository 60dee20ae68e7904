/*
 * Turns media player info callbacks into a stopped flag, then sends event 20 with the position and
 * that flag as 1 or 0.
 */
package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

// Handles info events sent by the media player
final class MediaInfoListener implements MediaPlayer.OnInfoListener {
	final VideoPlayer owner;
	
	MediaInfoListener( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onInfo( MediaPlayer mp, int what, int extra ) {
		VideoPlayer player = owner;
		player.stopped = switch ( what ) {
			case 1, 3, 700, 702, 703 -> false;
			default -> true;
		};
		if ( !player.stopped ) {
			player.retryCount = 0;
		}
		else if ( player.retryCount == 0 ) {
			player.retryCount = 10;
		}
		player.sendEvent( 20, player.position, player.stopped ? 1 : 0 );
		return true;
	}
}
