/*
 * Forwards a loaded page to the owner's listCallback. A null or empty page instead sets
 * loadMoreThreshold to -2 to stop paging. afterListLoaded runs in both cases.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.ListCallback;

import java.util.List;

final class ListFillCallback implements ListCallback {
    private final FileListFragment owner;

    ListFillCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onListLoaded(List itemList) {
        if (itemList == null || itemList.isEmpty()) {
            this.owner.loadMoreThreshold = -2;
        } else {
            this.owner.listCallback.onListLoaded(itemList);
        }
        this.owner.afterListLoaded();
    }
}
