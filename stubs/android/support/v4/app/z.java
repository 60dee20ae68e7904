/*
 * Stand-in for the support library's FragmentTransaction under its shrunk name, over the
 * framework's android.app.FragmentTransaction.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class z {
    private final FragmentTransaction transaction;

    z(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** addToBackStack(null) */
    public final z a() {
        transaction.addToBackStack(null);
        return this;
    }

    /** replace(containerId, fragment) */
    public final z a(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
        return this;
    }

    /** setCustomAnimations(enter, exit, popEnter, popExit) */
    public final z a(int enter, int exit, int popEnter, int popExit) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** commit() */
    public final int b() {
        return transaction.commit();
    }

    /** remove(fragment) */
    public final z b(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }
}
