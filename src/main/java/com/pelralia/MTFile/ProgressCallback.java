/*
 * Receives transfer events for a FileTransfer. onStart resets the byte count against a new total,
 * and shouldAbort adds bytes, updates progress, notifies the listener and reports whether an abort
 * was requested. onFinished settles the final state.
 */
package com.pelralia.MTFile;

import android.media.MediaScannerConnection;

import com.pelralia.camera.HttpRequestTracker;

final class ProgressCallback extends HttpRequestTracker {
    final FileTransfer owner;

    ProgressCallback(FileTransfer transfer) {
        owner = transfer;
    }

    @Override
    public final void onFinished(boolean result) {
        super.onFinished(result);

        // Success forces 100% even if the byte count fell short. For a copy, download or move onto
        // a local file system, types 2 to 4 are handed to the media scanner; these are the types
        // ThumbnailLoader treats as album art, image and video.
        if (result) {
            owner.progress = 100;
            //Copy, download, move
            if ((owner.operation == 2 ||
                owner.operation == 4 ||
                owner.operation == 5) &&
                owner.fileSystem != null && owner.fileSystem.IsLocal() &&
                (owner.fileType == 2 ||
                 owner.fileType == 3 ||
                 owner.fileType == 4)) {
                //Take the media to the gallery
                MediaScannerConnection.scanFile(owner.fileSystem.cntx_Parent,
                        new String[]{owner.targetPath}, null, null);
            }
        }
        //Processing becomes completed, other states are kept
        owner.setState((owner.state == 1) ? 7 : owner.state);
    }

    @Override
    public final boolean shouldAbort(long lTag) {
		owner.bytesDone += lTag;
        try {
        	// Example: a size of 2,000,000 with bytesDone at 500,000 gives 25. A size of 0 throws
        	// ArithmeticException, which leaves progress unchanged.
        	owner.progress = (int)(owner.bytesDone * 100 / owner.size);
        	if (owner.progress > 100)
        		//This is just in case
        		owner.progress = 100;
        } catch (ArithmeticException exArith) {
            exArith.printStackTrace();
        }

        // The listener hears every progress step, not only state changes.
        if (owner.listener != null)
            owner.listener.onResult(owner.self);
        //Abort current operation if requested
        return (owner.state == 6);
    }

    @Override
    public final void onStart(long lTag) {
    	// The total reported here replaces the size taken from the FileItem.
    	owner.size = lTag;
        //Reset transferred bytes
        owner.bytesDone = 0;
    }
}
