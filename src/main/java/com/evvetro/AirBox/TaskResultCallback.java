/*
 * Completion handler for the download started by ImagePlayerCallbacks.prefetch. Once the transfer
 * state exceeds 1 it hides the loading message, and at state 7 it shares the downloaded file at
 * targetPath.
 */
package com.evvetro.AirBox;

import com.pelralia.MTFile.FileTransfer;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.ResultCallback;

final class TaskResultCallback implements ResultCallback {
    final ImagePlayerCallbacks owner;

    TaskResultCallback(ImagePlayerCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object taskResult) {
        FileTransfer fileTransfer = (FileTransfer) taskResult;
        // States 0 and 1 are ignored, so the loading message stays up until a later callback.
        if (fileTransfer.state > 1) {
            AppMain.mainActivity.postHideMessage();
            if (fileTransfer.state == 7) {
                AppUtils.shareImage(this.owner.owner.activity, fileTransfer.targetPath, AppConstants.shareTargets);
            }
        }
    }
}
