/*
 * Adapts the owning file list's items to the image player's ImageLoader interface, where each
 * index selects an entry in owner.items. getUrl resolves an item's absolute path through the file
 * source. loadImage starts an async load and lets the list page in more items. prefetch shares the
 * image, downloading a remote one first. cancelLoad opens the item. Each method prints an
 * out-of-range index instead of failing.
 */
package com.evvetro.AirBox;

import android.widget.ImageView;

import com.pelralia.MTFile.FileItem;
import com.pelralia.MTFile.FileTransfer;
import com.pelralia.MTPlayer.ImageLoader;
import com.pelralia.camera.AppUtils;

final class ImagePlayerCallbacks implements ImageLoader {
    final FileListFragment owner;

    ImagePlayerCallbacks(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final String getUrl(int index) {
        try {
            FileItem fileItem = (FileItem) this.owner.items.get(index);
            if (fileItem != null) {
                return this.owner.fileSource.GetAbsolutePath(fileItem.path);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void loadImage(int index, ImageView imageView) {
        try {
            FileItem fileItem = (FileItem) this.owner.items.get(index);
            if (!(fileItem == null || imageView == null)) {
                imageView.setTag(fileItem.name);
                this.owner.fileSource.AsyncLoadImage(fileItem.path, imageView);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Runs even when the lookup failed, so reaching the end of the list still triggers the
        // next page.
        this.owner.loadMoreIfNeeded(index);
    }

    @Override
    public final void prefetch(int index) {
        try {
            FileItem fileItem = (FileItem) this.owner.items.get(index);
            if (fileItem != null) {
                if (this.owner.fileSource.IsLocal()) {
                    AppUtils.shareImage(this.owner.activity, fileItem.path, AppConstants.shareTargets);
                    return;
                }
                // remote file: download it first, then share the local copy
                FileTransfer fileTransfer = new FileTransfer(4, fileItem, AppMain.fileService.currentHost.fileIO, AppMain.fileService.browser, false, new TaskResultCallback(this));
                AppMain.mainActivity.showTextMessage(this.owner.getString(R.string._Loading));
                fileTransfer.startInBackground(0);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void cancelLoad(int index) {
        try {
            FileItem fileItem = (FileItem) this.owner.items.get(index);
            if (fileItem != null) {
                this.owner.openItem(fileItem);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
