/*
 * Runnable that re-runs updateLayout; BaseActivity posts one shared instance 250 ms after
 * configuration or fullscreen changes.
 */
package com.pelralia.camera;

class UpdateLayoutRunnable implements Runnable {
    final BaseActivity activity;

    UpdateLayoutRunnable(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    @Override
    public final void run() {
        activity.updateLayout();
    }
}
