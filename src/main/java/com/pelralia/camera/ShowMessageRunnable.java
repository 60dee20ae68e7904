/*
 * Shows the overlay with the text last stored by setMessage; an offset of 0 keeps the current
 * position of the box.
 */
package com.pelralia.camera;

class ShowMessageRunnable
        implements Runnable {
    final BaseActivity activity;

    ShowMessageRunnable(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    @Override
    public final void run() {
        activity.showMessage(activity.message, 0, true);
    }
}
