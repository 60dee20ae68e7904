/*
 * Shows a long toast on the service's activity that names the connection mode: 0 shows P2P, 1
 * shows Relay, and any other value shows LAN.
 */
package com.pelralia.MTFile;

import android.widget.Toast;

final class ConnectionModeToast implements Runnable {
    final MTFileService service;
    private final int mode;

    ConnectionModeToast(MTFileService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Toast.makeText(service.activity, mode == 0 ? "P2P" : mode == 1 ? "Relay" : "LAN", Toast.LENGTH_LONG).show();
    }
}
