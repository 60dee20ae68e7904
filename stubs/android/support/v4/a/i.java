/*
 * Stand-in for LocalBroadcastManager under its shrunk name: the same in-process broadcaster as
 * android.support.v4.content.LocalBroadcastManager.
 */
package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class i {
    private final LocalBroadcastManager manager;

    private i(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /** getInstance(Context) */
    public static i a(Context context) {
        return new i(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast(Intent) */
    public final boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
