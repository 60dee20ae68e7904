/*
 * Runnable that shows a confirm dialog with no, yes and all button labels through
 * AppUtils.showConfirmDialog; the callback receives the choice. Every argument is captured at
 * construction, so the call can run later on whichever thread executes the Runnable.
 */
package com.pelralia.camera;

import android.app.Activity;

final class ShowDialogTask implements Runnable {

    private final Activity activity;
    private final String title;
    private final String message;
    private final String noText;
    private final String yesText;
    private final String allText;
    private final ResultCallback callback;

    ShowDialogTask(Activity activity, String title, String message, String noText, String yesText, String allText, ResultCallback callback) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.noText = noText;
        this.yesText = yesText;
        this.allText = allText;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppUtils.showConfirmDialog(this.activity, this.title, this.message, this.noText, this.yesText, this.allText, this.callback);
    }
}
