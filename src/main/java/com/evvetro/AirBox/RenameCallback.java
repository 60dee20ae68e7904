/*
 * Handles the rename dialog's text. It builds a target path from the source's file path, the
 * trimmed new name and the extension saved in pendingExtension, then runs runFileTask from
 * pendingPath to that target. Without a source, a result, a pending path or a non-blank name, it
 * calls toggleSelectionBar(false) instead.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.ResultCallback;

import java.io.File;

final class RenameCallback implements ResultCallback {
    final FileListFragment owner;

    RenameCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object resultObj) {
        boolean success = false;
        // Needs pendingPath, which RenameClickListener sets from the checked item's path.
        if (!(this.owner.fileSource == null || resultObj == null || this.owner.pendingPath.length() <= 0)) {
            String text = ((String) resultObj).trim();
            if (text.length() > 0) {
                String sourcePath = this.owner.pendingPath;
                // With no pendingItem, GetFilePath is given ParentPath() as its base; otherwise it
                // is given null.
                String targetPath = new StringBuilder(String.valueOf(this.owner.fileSource.GetFilePath(this.owner.pendingItem == null ? this.owner.fileSource.ParentPath() : null, true))).append(File.separator).append(text).append(this.owner.pendingExtension).toString();
                success = true;
                this.owner.runFileTask(sourcePath, targetPath);
            }
        }
        if (!success) {
            this.owner.toggleSelectionBar(false);
        }
    }
}
