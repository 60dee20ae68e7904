/*
 * Starts a load when run. The item list is cleared first only if reloadRequested is set.
 */
package com.pelralia.camera;

final class LoadRunnable implements Runnable {
    final ListFragment owner;
    LoadRunnable(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.startLoad(this.owner.reloadRequested);
    }
}
