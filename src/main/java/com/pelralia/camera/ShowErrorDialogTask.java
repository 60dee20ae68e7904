/*
 * Runnable that shows an alert with a null title, passing the stored message to
 * AppUtils.showAlertByName; the title field is always null.
 */
package com.pelralia.camera;

import android.app.Activity;

public final class ShowErrorDialogTask implements Runnable {

    private final Activity activity;
    private final String title;
    private final String message;

    public ShowErrorDialogTask(Activity activity, String message) {
        this.activity = activity;
        this.title = null;
        this.message = message;
    }

    @Override
    public final void run() {
        AppUtils.showAlertByName(activity, this.title, message );
    }
}
