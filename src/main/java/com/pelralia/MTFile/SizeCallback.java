/*
 * Passed with the source stream, so the reported length becomes the transfer's size and the byte
 * count restarts at zero.
 */
package com.pelralia.MTFile;

import com.pelralia.camera.HttpRequestTracker;

final class SizeCallback extends HttpRequestTracker {
    final FileTransfer owner;

    SizeCallback(FileTransfer transfer) {
        owner = transfer;
    }

    @Override
    public final void onStart(long lTag) {
    	owner.size = lTag;
        //Reset transferred bytes
        owner.bytesDone = 0;
    }
}
