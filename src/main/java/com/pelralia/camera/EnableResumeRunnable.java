/*
 * Runnable that sets the activity's resumeEnabled flag; onLoadFinished posts it 200 ms after
 * startup loading ends.
 */
package com.pelralia.camera;

class EnableResumeRunnable implements Runnable {
    final BaseActivity activity;

    EnableResumeRunnable(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    @Override
    public final void run() {
        activity.enableResume();
    }
}
