/*
 * Reacts to a file transfer's progress. Once the transfer's state exceeds 1 it hides the main
 * activity's message, and at state 7 it also opens the target file with an app.
 */
package com.evvetro.AirBox;

import com.pelralia.MTFile.FileTransfer;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.ResultCallback;

final class StatusListener implements ResultCallback
{
    final FileListFragment owner;
    
    StatusListener(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override public final void onResult(Object result)
    {
        // The result must be a FileTransfer; any other object fails this cast.
        FileTransfer transfer = (FileTransfer) result;
        if (transfer.state > 1)
        {
            AppMain.mainActivity.postHideMessage();
            if (transfer.state == 7) AppUtils.openFileWithApp(owner.activity, transfer.targetPath, transfer.startId, true);
        }
    }
}
