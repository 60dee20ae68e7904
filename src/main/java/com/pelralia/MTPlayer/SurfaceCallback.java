/*
 * Starts playback on a new surface as soon as it is created, by passing its holder to
 * startPlayback. Size changes and destruction are ignored.
 */
package com.pelralia.MTPlayer;

import android.view.SurfaceHolder;

// Handles surface lifecycle events for the video player
final class SurfaceCallback implements SurfaceHolder.Callback {
	final MediaPlayerFragment owner;
	
	SurfaceCallback( MediaPlayerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
	}

	@Override
	public final void surfaceCreated( SurfaceHolder holder ) {
		owner.startPlayback( holder );
	}

	@Override
	public final void surfaceDestroyed( SurfaceHolder holder ) {
	}
}
