package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

// Handles seek events sent by the media player
final class MediaSeekListener implements MediaPlayer.OnSeekCompleteListener {
	final VideoPlayer owner;
	
	MediaSeekListener( VideoPlayer owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onSeekComplete( MediaPlayer mp ) {
		// Only notifies the owner; event 22 carries no position or size.
		owner.sendEvent( 22, 0, 0 );
	}
}
