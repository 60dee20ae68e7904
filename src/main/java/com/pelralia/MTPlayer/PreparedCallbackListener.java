/*
 * Answers the continue dialog. A result of 1 opens the saved media at the saved position, and any
 * other result opens it from 0, looping when repeatMode is 2 and using the saved surface.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.ResultCallback;

// Handles the "continue playback" dialog result
final class PreparedCallbackListener implements ResultCallback {
	final MediaPlayerFragment owner;
	
	PreparedCallbackListener( MediaPlayerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult( Object result ) {
		MediaPlayerFragment fragment = owner;
		VideoPlayer playbackEngine = fragment.playbackEngine;
		String currentMedia = fragment.currentMedia;
		String caption = fragment.titleView.getText().toString();
		playbackEngine.open( currentMedia, ((Integer)result).intValue() == 1 ? fragment.currentPosition : 0, fragment.repeatMode == 2, fragment.surfaceHolder );
	}
}
