/*
 * Timer task that polls an MTFileService's current host. It refreshes the battery status when
 * settings are saved, and recomputes isConnected and offlineMode when checkConnection is on. It
 * broadcasts connectionIntent when the host looks disconnected or when offline mode changes. The
 * whole tick is skipped while operations are pending or no host is set.
 */
package com.pelralia.MTFile;

import java.util.TimerTask;

final class ServiceCheckTask extends TimerTask {
    final MTFileService owner;

    ServiceCheckTask(MTFileService service) {
        owner = service;
    }

    //Updates connection status
    @Override
    public final void run() {
        boolean isOffline;
        boolean bNotify = true;
        // Read once, so the whole tick works from one snapshot of the flag.
        boolean hasPendingOperations = owner.hasPendingOperations;

        try {
            if (!hasPendingOperations && owner.currentHost != null) {
                //Do not check connection when transfers are pending
                if (owner.hasSavedSettings && owner.currentHost.hostController != null) {
                    owner.currentHost.hostController.GetBatteryStatus(owner.timeoutSeconds);
                }

                // When checkConnection is false nothing is checked or broadcast.
                if (owner.checkConnection) {
                    //############################# CONNECTION ####################################
                    if (owner.currentHost.fileIO == null ||
                            (!owner.currentHost.fileIO.IsBusy() &&
                             !owner.currentHost.fileIO.IsReady(false, null))) {
                        // No fileIO, or an idle one that reports not ready, counts as
                        // disconnected; bNotify stays true, so every such tick broadcasts.
                        owner.isConnected = false;
                    } else {
                        owner.isConnected = true;

                        //Check if webserver not responding to authentication
                        isOffline = owner.offlineMode;
                        // A busy fileIO keeps the previous offlineMode; an idle one is offline
                        // when its last status code was 404.
                        if (owner.currentHost.fileIO != null && !owner.currentHost.fileIO.IsBusy())
                            owner.offlineMode = (owner.currentHost.fileIO.iStatusCode == 404);

                        // Example: a previous mode of false with a 404 now gives true, so the tick
                        // broadcasts; the next tick with 404 again finds no change and stays
                        // silent.
                        if (isOffline == owner.offlineMode)
                            bNotify = false;
                    }
                } else
                    bNotify = false;

                if (bNotify)
                    MTFileService.broadcastIntent(owner, owner.connectionIntent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}// ServiceCheckTask
