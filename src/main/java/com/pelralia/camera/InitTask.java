/*
 * Runs the activity's prepareData on a background thread, then reports one finished startup load
 * through onLoadFinished on the UI thread. Together with the splash timer, it brings pendingLoads
 * from 2 to 0.
 */
package com.pelralia.camera;

import android.os.AsyncTask;

class InitTask extends AsyncTask {
    final BaseActivity activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        activity.prepareData();
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        activity.onLoadFinished();
    }

    InitTask(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }
}
