/*
 * Stand-in for the support library's LocalBroadcastManager: an in-process broadcaster. Receivers
 * registered with a filter get each matching intent on the main thread, after sendBroadcast
 * returns.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LocalBroadcastManager {
    private static final Map<Context, LocalBroadcastManager> instances = new WeakHashMap<Context, LocalBroadcastManager>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One an application, as Android's is one a process: each test's application gets its own. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        LocalBroadcastManager instance = instances.get(context.getApplicationContext());
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
            instances.put(context.getApplicationContext(), instance);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /** Returns whether any receiver matched. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean matched = false;
        for (int i = 0; i < receivers.size(); i++) {
            if (filters.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") < 0)
                continue;
            matched = true;
            final BroadcastReceiver receiver = receivers.get(i);
            handler.post(new Runnable() {
                public void run() {
                    synchronized (LocalBroadcastManager.this) {
                        if (!receivers.contains(receiver))
                            return;
                    }
                    receiver.onReceive(context, intent);
                }
            });
        }
        return matched;
    }
}
