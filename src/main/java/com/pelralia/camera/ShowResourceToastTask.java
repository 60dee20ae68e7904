package com.pelralia.camera;

import android.app.Activity;
import android.content.Context;

final class ShowResourceToastTask implements Runnable {

    private final Activity activity;
    private final int duration;
    private final int messageId;

    ShowResourceToastTask(Activity activity, int messageId, int duration) {
        this.activity = activity;
        this.messageId = messageId;
        this.duration = duration;
    }

    @Override
    public final void run() {
        // Runnable wrapper around AppUtils.showAlertById, with the message resource id and
        // duration fixed at construction.
        AppUtils.showAlertById((Context) this.activity, this.messageId, this.duration);
    }
}
