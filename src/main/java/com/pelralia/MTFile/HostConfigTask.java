package com.pelralia.MTFile;

import android.os.AsyncTask;

final class HostConfigTask
        extends AsyncTask {
    final MTFileService service;

    HostConfigTask(MTFileService service) {
        super();
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first host passed to execute() is looked for on the network, and the result is always null.
        MTFileService.discoverHost(this.service, (HostSettings) params[0]);
        return null;
    }
}
