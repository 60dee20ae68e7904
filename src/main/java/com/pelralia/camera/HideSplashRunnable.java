/*
 * Runnable that counts the splash delay as one finished startup load by calling onLoadFinished;
 * initLayout posts it after splashDelay.
 */
package com.pelralia.camera;

class HideSplashRunnable implements Runnable {
    final BaseActivity activity;

    @Override
    public final void run() {
        activity.onLoadFinished();
    }

    HideSplashRunnable(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }
}
