/*
 * Retries joining Wi-Fi with the SSID and password stored on the service at the moment it runs.
 */
package com.pelralia.MTFile;

final class WifiRetryRunnable implements Runnable {
    private final MTFileService service;

    WifiRetryRunnable(MTFileService receiver) {
        service = receiver;
    }

    @Override
    public final void run() {
        service.connectWifi(service.wifiSsid, service.wifiPassword);
    }
}
