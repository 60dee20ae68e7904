/*
 * Passes a local broadcast to the owning list fragment's onConnectionRestored when its action
 * equals the current message name followed by "_CONNECTION". The comparison ignores case.
 */
package com.pelralia.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectionReceiver extends BroadcastReceiver {
    final ListFragment owner;
    ConnectionReceiver(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The expected action is rebuilt from BaseActivity.currentMessage on each delivery, so it
        // matches the filter from onAttach only while that value is unchanged.
        if ((intent != null) && intent.getAction().equalsIgnoreCase(new StringBuilder(String.valueOf(BaseActivity.currentMessage)).append("_CONNECTION").toString())) {
            AppUtils.logSection("rcvrConnection:onReceive", BaseActivity.currentMessage);
            
            this.owner.onConnectionRestored();
        }
    }
}
