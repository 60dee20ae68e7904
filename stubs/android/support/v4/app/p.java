/*
 * Stand-in for the support library's FragmentManager under its shrunk name, over the framework's
 * android.app.FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;
import java.util.ArrayList;
import java.util.List;

public class p {
    private final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction() */
    public final z a() {
        return new z(manager.beginTransaction());
    }

    /** popBackStack() */
    public final void c() {
        manager.popBackStack();
    }

    /** getFragments(): the fragments of this app's own kind, in the order they were added. */
    public final List<Fragment> d() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment)
                fragments.add((Fragment) fragment);
        }
        return fragments;
    }
}
