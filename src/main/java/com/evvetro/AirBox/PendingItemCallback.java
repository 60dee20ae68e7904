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
            // Result 1 stops the item's transfer. Result 2 (Cancel All) stops every transfer of
            // its kind, if it has one. Any other result does nothing.
            switch (((Integer) obj).intValue()) {
                case 1:
                    AppMain.fileService.cancelOperation(this.owner.pendingItem);
                    break;
                case 2:
                    if (this.owner.pendingItem.transfer != null) {
                        AppMain.fileService.cancelOperationsOfType(this.owner.pendingItem.transfer.operation);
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
