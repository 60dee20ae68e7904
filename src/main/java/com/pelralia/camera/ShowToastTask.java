package com.pelralia.camera;

import android.app.Activity;
import android.widget.Toast;

final class ShowToastTask implements Runnable {

    private final Activity activity;
    private final String message;

    ShowToastTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        String message = this.message;
        // message is passed to AppUtils.getStringByName as a name. Duration 1 is
        // Toast.LENGTH_LONG.
        Toast.makeText(activity, AppUtils.getStringByName(activity, message), 1).show();
    }
}
