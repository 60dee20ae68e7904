package com.evvetro.AirBox;

import android.os.AsyncTask;

import com.pelralia.MTFile.FileManager;

final class ListLoadTask extends AsyncTask<Object, Integer, Object> {
    final FileListFragment owner;

    ListLoadTask(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        String basePath;
        FileManager fileManager = this.owner.fileSource;
        String path = this.owner.currentPath;
        // Local sources always pass basePath. Remote ones, or a missing source, pass null while
        // isGuestLogin reports a guest login.
        if (this.owner.fileSource == null || !this.owner.fileSource.IsLocal()) {
            // remote listing skips the base path for a guest login
            if (AppMain.isGuestLogin()) {
                basePath = null;
            } else {
                basePath = this.owner.basePath;
            }
        } else {
            basePath = this.owner.basePath;
        }
        // Requests one page of columnCount * 40 items starting at pageIndex; for example, 2
        // columns ask for 80. Results go to loadCallback.
        if (fileManager != null)
            fileManager.List(path, basePath, this.owner.fileType, this.owner.isVirtualDir || this.owner.searchCount > 0, false, this.owner.pageIndex, this.owner.columnCount * 40, this.owner.searchKeyword, this.owner.loadCallback);
        return null;
    }
}
