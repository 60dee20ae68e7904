/*
 * Stand-in for the support library's FragmentManager, over the framework's
 * android.app.FragmentManager. Transactions are the framework's own.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public final FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }

    public final void popBackStack() {
        manager.popBackStack();
    }

    /** The fragments of this app's own kind, in the order they were added. */
    public final List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment)
                fragments.add((Fragment) fragment);
        }
        return fragments;
    }
}
