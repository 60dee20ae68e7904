/*
 * Runnable that hides the activity's message overlay; postHideMessage passes it to runOnUiThread.
 */
package com.pelralia.camera;

class ClearMessageRunnable implements Runnable {
    final BaseActivity activity;

    ClearMessageRunnable(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    @Override
    public final void run() {
        activity.hideMessage();
    }
}
