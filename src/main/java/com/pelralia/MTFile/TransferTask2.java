package com.pelralia.MTFile;

import android.os.AsyncTask;

/**
 * Runs FileTransfer.runOperation off the main thread; the result is unused.
 */
final class TransferTask2 extends AsyncTask {
    final FileTransfer owner;

    TransferTask2(FileTransfer transfer) {
        owner = transfer;
    }

    @Override
    protected final Object doInBackground(Object... param) {
    	owner.runOperation();
    	return null;
    }

}// TransferTask2
