/*
 * Calls the owner's reload when run; reloadOnUiThread posts it to the UI thread.
 */
package com.pelralia.camera;

final class ReloadRunnable implements Runnable {
    final PagedListFragment owner;
    ReloadRunnable(PagedListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.reload();
    }
}
