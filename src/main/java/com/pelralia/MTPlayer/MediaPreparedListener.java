package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

// Handles prepared events sent by the media player
final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoPlayer owner;
	
	MediaPreparedListener( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onPrepared( MediaPlayer mp ) {
		VideoPlayer player = owner;
		player.duration = mp.getDuration();
		// A nonzero saved position is restored once prepared; the duration is sent with event 21.
		if ( player.position > 0 ) {
			player.seekTo( player.position );
		}
		player.sendEvent( 21, player.position, player.duration );
	}
}
