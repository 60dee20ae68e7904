/*
 * Calls the owner's notifyDataChanged when run, which refreshes the adapter if one is set.
 */
package com.pelralia.camera;

final class NotifyRunnable implements Runnable {
    final ListFragment owner;
    NotifyRunnable(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.notifyDataChanged();
    }
}
