package com.pelralia.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActionReceiver extends BroadcastReceiver {
    final ListFragment owner;
    ActionReceiver(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Hands the service's status broadcasts, sent with action currentMessage, to the list.
        if ((intent != null) && intent.getAction().equalsIgnoreCase(BaseActivity.currentMessage)) {
            this.owner.handleIntent(intent);
        }
    }
}
