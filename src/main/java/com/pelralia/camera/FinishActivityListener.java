/*
 * Dialog click handler that finishes the given Activity whatever button was pressed;
 * ShowExitDialogTask attaches it to its only button.
 */
package com.pelralia.camera;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finish();
    }
}
