/*
 * Runnable that shows a long-duration toast on the activity, with text resolved from the stored
 * string by AppUtils.getStringByName.
 */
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
        // message is passed to AppUtils.getStringByName as a name.
        Toast.makeText(activity, AppUtils.getStringByName(activity, message), Toast.LENGTH_LONG).show();
    }
}
