/*
 * Checks in the background whether the current host still passes CheckMAC within
 * service.timeoutSeconds. If not, it queues reconnectRunnable to run after 10 seconds.
 * NetworkChangeReceiver starts it only while currentHost is non-null.
 */
package com.pelralia.MTFile;

import android.os.AsyncTask;

final class WifiCheckTask extends AsyncTask<Void, Integer, Void> {
    private final NetworkChangeReceiver receiver;

    WifiCheckTask(NetworkChangeReceiver networkReceiver) {
        receiver = networkReceiver;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        if (receiver.service.currentHost.hostController != null &&
            !receiver.service.currentHost.hostController.CheckMAC(receiver.service.timeoutSeconds) &&
            receiver.service.handler != null) { //-- Auto Reconnect!
            receiver.service.handler.postDelayed(receiver.service.reconnectRunnable, 10000L);
        }

        return null;
    }
}
