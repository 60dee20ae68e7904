/*
 * Calls the owner's showLoading when run; LoadTask passes it to runOnUiThread before each load.
 */
package com.pelralia.camera;

final class ShowLoadingRunnable implements Runnable {
    final ListFragment owner;
    ShowLoadingRunnable(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        this.owner.showLoading();
    }
}
