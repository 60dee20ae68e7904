package com.evvetro.AirBox;

import com.pelralia.camera.ResultCallback;

final class PendingItemCallback implements ResultCallback {
    final FileListFragment owner;

    PendingItemCallback(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onResult(Object obj) {
        if (this.owner.pendingItem != null) {
            // Result 1 opens the item. Result 2 opens its transfer path, if it has one. Any other
            // result does nothing.
            switch (((Integer) obj).intValue()) {
                case 1:
                    AppMain.fileService.openItem(this.owner.pendingItem);
                    break;
                case 2:
                    if (this.owner.pendingItem.transfer != null) {
                        AppMain.fileService.openPath(this.owner.pendingItem.transfer.path);
                    }
                    break;
                default:
                    break;
            }
            // pendingItem is cleared in every case, so a result is handled at most once.
            this.owner.pendingItem = null;
        }
    }
}
