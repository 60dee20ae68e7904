/*
 * Keeps the service's activity screen on while the service reports pending operations, and clears
 * the flag otherwise. A missing window is skipped, and the NullPointerException raised when the
 * service has no activity is caught and printed.
 */
package com.pelralia.MTFile;

import android.view.Window;
import android.view.WindowManager;

final class KeepScreenOnTask implements Runnable {
    final MTFileService service;

    KeepScreenOnTask(MTFileService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Window window = service.activity.getWindow();
            if (window != null) {
                if (service.hasPendingOperations)
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
