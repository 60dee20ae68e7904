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
        // Only the first host passed to execute() is probed, and the result is always null.
        HostSettings[] hosts = (HostSettings[]) params;
        this.service.probeHost(hosts[0]);
        return null;
    }
}
