package com.pelralia.MTPlayer;

import java.util.TimerTask;

// Updates the track position
final class PositionTimerTask extends TimerTask {
	private final VideoPlayer owner;
	
	PositionTimerTask( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		VideoPlayer player = owner;
		// Position is read only while playing and not paused by the user; otherwise the last value
		// is resent.
		if ( !player.bufferingDisabled && player.mediaPlayer.isPlaying() ) {
			player.position = player.mediaPlayer.getCurrentPosition();
		}
		// retryCount counts down one per tick and stops at zero.
		if ( player.retryCount > 0 ) {
			player.retryCount--;
		}
		player.sendEvent( 10, player.position, 0 );
	}
}
