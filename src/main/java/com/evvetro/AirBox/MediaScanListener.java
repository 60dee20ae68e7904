package com.evvetro.AirBox;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

/**
 * The Class MediaScanListener.
 */
final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final CameraFragment owner;

	/**
	 * Instantiates a new media scan listener.
	 *
	 * @param cameraFragment the fragment
	 */
    MediaScanListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

	/**
	 * Tells the file lists that a capture was saved. resetDisplay starts the transfer without
	 * waiting for this callback.
	 */
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // The action is BaseActivity.currentMessage plus "_CAPTURE", built the same way
        // CaptureReceiver matches it. Change both sides together or the refresh is never
        // delivered.
        Intent intent = new Intent(new StringBuilder(String.valueOf(BaseActivity.currentMessage)).append("_CAPTURE").toString());
        // The receiver gets the fragment's capture mode with the broadcast.
        intent.putExtra("MT_Camera_MediaType", this.owner.mode);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.owner.context);
        if (broadcastManager != null) {
            broadcastManager.sendBroadcast(intent);
        }
        AppUtils.logSection("hdlrScanCompleted:onScanCompleted", "Path: " + path + "\n* Url.: " + uri.toString());
    }
}
