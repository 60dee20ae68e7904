/*
 * Binder that gives a bound client the MTFileService instance it was created with.
 */
package com.pelralia.MTFile;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final MTFileService service;

    public ServiceBinder(MTFileService service) {
        this.service = service;
    }

    public final MTFileService getService() {
        return this.service;
    }
}
