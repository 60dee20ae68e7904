/*
 * Abandons a pending Wi-Fi connection: it clears the stored password, SSID and network id, then
 * broadcasts service.connectionIntent and logs the timeout.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.AppUtils;

final class WifiTimeoutRunnable implements Runnable {
    private final MTFileService service;

    WifiTimeoutRunnable(MTFileService receiver) {
        service = receiver;
    }

    @Override
    public final void run() {
        MTFileService.clearWifiPassword(service);
        service.wifiSsid = null;
        MTFileService.resetWifiNetworkId(service);
        MTFileService.broadcastIntent(service, service.connectionIntent);
        AppUtils.logSection("rnblWiFiConnectTimeout", "");
    }
}
