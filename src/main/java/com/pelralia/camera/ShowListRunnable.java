/*
 * Calls the owner's showList when run, so it can be posted to the UI thread.
 */
package com.pelralia.camera;

final class ShowListRunnable implements Runnable {
    final ListFragment owner;
    ShowListRunnable(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.showList();
    }
}
