package com.evvetro.AirBox;

import android.hardware.Camera;

final class PictureCopyCallback implements Camera.PictureCallback {
    final CameraFragment owner;

    PictureCopyCallback(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        // The callback's buffer is copied into a new array of the same length, so frameBuffer
        // holds its own copy of the picture bytes.
        this.owner.frameBuffer = new byte[data.length];
        System.arraycopy(data, 0, this.owner.frameBuffer, 0, data.length);
    }
}
