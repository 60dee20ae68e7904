/*
 * Shows the owner's elapsedSeconds in timerText as HH:mm:ss, multiplying by 1000 because
 * formatMillis takes milliseconds.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.AppUtils;

final class ClockUpdater implements Runnable {
    final CameraFragment owner;

    ClockUpdater(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void run() {
        this.owner.timerText.setText(AppUtils.formatMillis(this.owner.elapsedSeconds * 1000, "HH:mm:ss", null));
    }
}
