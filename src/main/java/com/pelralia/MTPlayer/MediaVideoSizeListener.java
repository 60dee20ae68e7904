package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

// Handles video size change events sent by the media player
final class MediaVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final VideoPlayer owner;
	
	MediaVideoSizeListener( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onVideoSizeChanged( MediaPlayer mp, int width, int height ) {
		VideoPlayer player = owner;
		// The height is sent as the second argument of event 23.
		player.videoHeight = height;
		player.videoWidth = width;
		player.sendEvent( 23, player.videoWidth, player.videoHeight );
	}
}
