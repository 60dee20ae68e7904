/*
 * Handles the new-folder dialog's text. A non-blank name is trimmed, appended with the platform
 * separator to the source's current file path, and passed to runFileTask with a null source path.
 * A null source, null result or blank name instead calls toggleSelectionBar(false).
 */
package com.evvetro.AirBox;

import com.pelralia.MTFile.FileManager;
import com.pelralia.camera.ResultCallback;

import java.io.File;

final class NewFolderCallback implements ResultCallback {
    final FileListFragment owner;

    NewFolderCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object resultObj) {
        boolean finished = false;
        if (!(this.owner.fileSource == null || resultObj == null)) {
            String text = ((String) resultObj).trim();
            if (text.length() > 0) {
                FileListFragment fileListFragment = this.owner;
                FileManager fileManager = this.owner.fileSource;
                finished = true;
                fileListFragment.runFileTask(null, new StringBuilder(String.valueOf(fileManager.GetFilePath(null, true))).append(File.separator).append(text).toString());
            }
        }
        if (!finished) {
            this.owner.toggleSelectionBar(false);
        }
    }
}
