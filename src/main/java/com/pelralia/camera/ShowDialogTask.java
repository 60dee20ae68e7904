package com.pelralia.camera;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the arguments for AppUtils.showConfirmDialog so the dialog can be shown from a Runnable.
 * All arguments are fixed at construction and passed through unchanged.
 */
final class ShowDialogTask implements Runnable {

    private final Activity activity;
    private final String title;
    private final String message;
    private final String positiveLabel;
    private final String negativeLabel;
    private final String neutralLabel;
    private final ResultCallback callback;

    ShowDialogTask(Activity activity, String title, String message, String positiveLabel, String negativeLabel, String neutralLabel, ResultCallback callback) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppUtils.showConfirmDialog((Context) this.activity, this.title, this.message, this.positiveLabel, this.negativeLabel, this.neutralLabel, this.callback);
    }
}
