/*
 * ImageLoader adapter that feeds thumbnails from the owning file list's items. getUrl returns an
 * item's absolute path, and loadImage tags the view and loads the thumbnail asynchronously.
 * cancelLoad opens the item, and prefetch does nothing. Thumbnail loading and opening are both
 * skipped while the file service reports UTC mode. An out-of-range index is printed rather than
 * thrown.
 */
package com.evvetro.AirBox;

import android.widget.ImageView;

import com.pelralia.MTFile.FileItem;
import com.pelralia.MTPlayer.ImageLoader;

final class ThumbnailPlayerCallbacks implements ImageLoader {
    final FileListFragment owner;

    ThumbnailPlayerCallbacks(FileListFragment owner) {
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
                // The view's id carries the item's duration (the player shows it while stopped)
                // and its tag carries the name.
                imageView.setId(fileItem.duration);
                imageView.setTag(fileItem.name);
                // The UTC-mode check reads AppMain.fileService, and the source check guards the
                // IsLocal call below.
                if (!(AppMain.fileService.isUtcMode() || this.owner.fileSource == null)) {
                    String thumbPath = fileItem.getThumbnailPath(this.owner.fileSource.IsLocal());
                    // A null thumbnail path leaves the view with only its id and tag set.
                    if (thumbPath != null) {
                        this.owner.fileSource.AsyncLoadImage(thumbPath, imageView);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Called after the try, so even an out-of-range index still lets the list page in more
        // items.
        this.owner.loadMoreIfNeeded(index);
    }

    @Override
    public final void prefetch(int index) {
    }

    @Override
    public final void cancelLoad(int index) {
        try {
            FileItem fileItem = (FileItem) this.owner.items.get(index);
            if (fileItem != null) {
                if (!AppMain.fileService.isUtcMode()) {
                    this.owner.openItem(fileItem);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
