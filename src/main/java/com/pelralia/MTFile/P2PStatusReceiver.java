/*
 * Listens for the broadcast whose action is BaseActivity.currentMessage followed by MTP2P_STATUS,
 * and drops the current host when the reported status is negative.
 */
package com.pelralia.MTFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

final class P2PStatusReceiver extends BroadcastReceiver {
    private final MTFileService service;

    P2PStatusReceiver(MTFileService receiver) {
        service = receiver;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equalsIgnoreCase(BaseActivity.currentMessage + "MTP2P_STATUS")) {
            AppUtils.logBanner("rcvrP2PStatus", "");

            // A missing extra reads as -9999, so a broadcast without a status also disconnects.
            int n = intent.getIntExtra("MTP2P_Status", -9999);

            if (n < 0)
                service.disconnectHost((HostSettings)null);

            AppUtils.logError("rcvrP2PStatus", "Status: " + String.valueOf(n));
        }
    }
}
