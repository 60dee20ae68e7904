/*
 * Records each HTTP status code passed as lTag into the file system's iStatusCode and always lets
 * the request continue.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.HttpRequestTracker;

final class StatusCodeCallback extends HttpRequestTracker {

    final WebDavFileSystem owner;

    StatusCodeCallback(WebDavFileSystem fileSystem) {
        owner = fileSystem;
    }

    @Override
    public final boolean shouldAbort(long lTag) {
    	//lTag is http status code
		owner.iStatusCode = (int)lTag;
        return false; //Perform current operation 
    }
}
