/*
 * Registers the scanner's one-shot preview callback again so the next camera frame is decoded; it
 * does nothing when the camera is null.
 */
package com.pelralia.scan;

final class RetryPreviewRunnable implements Runnable {
    final QrScanFragment scanner;

    RetryPreviewRunnable(QrScanFragment scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        if (this.scanner.camera != null) {
            this.scanner.camera.setOneShotPreviewCallback(this.scanner.previewCallback);
        }
    }
}
