/*
 * Receives the exit dialog's result and finishes the activity when that Integer result is 1; any
 * other value keeps the activity open.
 */
package com.pelralia.camera;

class ExitConfirmCallback implements ResultCallback {
    final BaseActivity activity;

    ExitConfirmCallback(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    @Override
    public final void onResult(Object obj) {
        if (((Integer) obj).intValue() == 1)
            activity.finish();
    }
}
