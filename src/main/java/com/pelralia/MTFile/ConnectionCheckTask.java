/*
 * Logs the choice, then asks the service to connect to its host with 0 when a Wi-Fi SSID is set
 * and -1 otherwise.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.AppUtils;

final class ConnectionCheckTask implements Runnable {
    final MTFileService service;

    ConnectionCheckTask(MTFileService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean bAssocAP = service.wifiSsid != null;
        AppUtils.logSection("rnblConnect", bAssocAP ? "0" : "-1");

        service.connectHost(bAssocAP ? 0 : -1, false, 0);
    }
}
