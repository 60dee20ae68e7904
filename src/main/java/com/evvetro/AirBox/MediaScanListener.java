package com.evvetro.AirBox;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * The Class MediaScanListener.
 */
final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final CameraFragment owner;


	/**
	 * Instantiates a new media scan listener.
	 *
	 * @param fragment the fragment
	 */
	MediaScanListener(CameraFragment fragment) {

		this.owner = fragment;

	}


	/**
	 * Scan results are ignored. resetDisplay starts the transfer without waiting for this
	 * callback.
	 */
	@Override
	public void onScanCompleted(String path, Uri uri) {

	}

}
