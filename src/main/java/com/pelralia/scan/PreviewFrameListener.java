/*
 * Handles each one-shot camera preview frame for QrScanFragment by decoding it as a QR code. On
 * success it plays the configured raw sound once, passes the text to the result handler and closes
 * the scanner through resetDisplay. On failure it schedules RetryPreviewRunnable, which registers
 * this callback again, so scanning goes on frame by frame until a code is read.
 */
package com.pelralia.scan;

import android.hardware.Camera;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;

import com.pelralia.camera.BaseActivity;

final class PreviewFrameListener implements Camera.PreviewCallback {
    final QrScanFragment scanner;

    PreviewFrameListener(QrScanFragment scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        String str = this.scanner.decodeFrame(data);
        if (str != null) {
            if (this.scanner.soundName != null && this.scanner.soundName.length() > 0) {
                AsyncPlayer soundPlayer = new AsyncPlayer(BaseActivity.currentMessage);
                try {
                    Uri soundUri = Uri.parse("android.resource://" + this.scanner.activity.getPackageName() + "/raw/" + this.scanner.soundName);
                    if (soundUri != null) {
                        // false plays the sound once without looping.
                        soundPlayer.play(this.scanner.context, soundUri, false, AudioManager.STREAM_MUSIC);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (this.scanner.resultHandler != null) {
                this.scanner.resultHandler.onResult(str);
            }
            this.scanner.resetDisplay();
            return;
        }
        // Without this 500 ms delayed post no further frame would arrive, since the callback is
        // one-shot.
        if (this.scanner.previewSurface != null) {
            this.scanner.previewSurface.postDelayed(this.scanner.retryPreviewRunnable, 500);
        }
    }
}
