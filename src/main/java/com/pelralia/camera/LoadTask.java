/*
 * Runs the owner's loadInBackground on a worker thread, then shows the list unless listCleared is
 * still set.
 */
package com.pelralia.camera;

import android.os.AsyncTask;

final class LoadTask extends AsyncTask {
    final ListFragment owner;
    LoadTask(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    protected final Object doInBackground(Object[] params) {
        this.owner.loadInBackground();
        return null;
    }
    @Override
    protected final void onPostExecute(Object result) {
        if (!this.owner.listCleared) {
            this.owner.showList();
        }
    }
    @Override
    protected final void onPreExecute() {
        // onPreExecute runs on the UI thread, so runOnUiThread calls showLoading at once, before
        // doInBackground starts.
        this.owner.activity.runOnUiThread(this.owner.showLoadingRunnable);
    }
}
