/*
 * Runs the owning FileTransfer's runOperation on an AsyncTask worker thread; it yields null and
 * does nothing on the main thread.
 */
package com.pelralia.MTFile;

import android.os.AsyncTask;

final class BackgroundTransferTask extends AsyncTask {
    final FileTransfer owner;

    BackgroundTransferTask(FileTransfer transfer) {
        owner = transfer;
    }

    @Override
    protected final Object doInBackground(Object... param) {
    	owner.runOperation();
    	return null;
    }

}// BackgroundTransferTask
