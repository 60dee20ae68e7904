/*
 * Pops one entry from the activity's back stack each time it runs, whatever the owner fragment's
 * state.
 */
package com.pelralia.camera;

final class GoBackRunnable implements Runnable {
    final ListFragment owner;
    GoBackRunnable(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        BaseActivity.instance.popBackStack(1);
    }
}
