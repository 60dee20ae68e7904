package com.evvetro.AirBox;

import com.pelralia.camera.BaseActivity;

/**
 * Shows the service's status icon in the action bar. The settings commands run on the load
 * thread, so ToggleBackupAuto posts this to the UI thread.
 */
final class StatusIconRunnable implements Runnable {

    @Override
    public final void run() {

        if (AppMain.fileService != null)
            BaseActivity.instance.setIcon(AppMain.fileService.getStatusIcon());
    }
}
