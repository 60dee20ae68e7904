/*
 * Refreshes the owning file list when a capture broadcast arrives while a remote file source is
 * showing its transfers directory.
 */
package com.evvetro.AirBox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

final class CaptureReceiver extends BroadcastReceiver {
    final FileListFragment owner;

    CaptureReceiver(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The expected action is rebuilt on each call from BaseActivity.currentMessage plus
        // "_CAPTURE" and compared ignoring case, so a currentMessage of "cam" matches
        // "CAM_CAPTURE".
        if (intent != null && intent.getAction().equalsIgnoreCase(new StringBuilder(String.valueOf(BaseActivity.currentMessage)).append("_CAPTURE").toString())) {
            AppUtils.logSection("rcvrCapture:onReceive", BaseActivity.currentMessage);
            // compareTo must return 0, so the current path has to equal the transfers path
            // exactly; local sources never refresh here.
            if (this.owner.fileSource != null && !this.owner.fileSource.IsLocal() && this.owner.fileSource.CurrentPath().compareTo(this.owner.fileSource.GetTransfersDirectoryPath(false)) == 0) {
                this.owner.activity.runOnUiThread(this.owner.refreshRunnable);
            }
        }
    }
}
