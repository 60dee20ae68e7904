/*
 * Runnable that shows an alert with the stored title and message through AppUtils.showAlert;
 * unlike ShowErrorDialogTask it passes both to showAlert instead of showAlertByName.
 */
package com.pelralia.camera;

import android.app.Activity;

final class ShowMessageTask implements Runnable {

    private final Activity activity;
    private final String title;
    private final String message;

    ShowMessageTask(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showAlert(this.activity, this.title, this.message);
    }
}
