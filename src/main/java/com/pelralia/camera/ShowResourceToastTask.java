package com.pelralia.camera;

import android.app.Activity;

final class ShowResourceToastTask implements Runnable {

    private final Activity activity;
    private final int messageId;
    private final int titleId;

    ShowResourceToastTask(Activity activity, int titleId, int messageId) {
        this.activity = activity;
        this.titleId = titleId;
        this.messageId = messageId;
    }

    @Override
    public final void run() {
        // Runnable wrapper around AppUtils.showAlertById, with the title and message resource ids
        // fixed at construction.
        AppUtils.showAlertById(this.activity, this.titleId, this.messageId);
    }
}
