/*
 * Horizontal scroll container that reports each new left offset to the file list's
 * updateScrollArrows and logs the old and new offsets.
 */
package com.evvetro.AirBox;

import android.content.Context;
import android.widget.HorizontalScrollView;

import com.pelralia.camera.AppUtils;

final class ToolbarScrollView extends HorizontalScrollView {
    final FileListFragment owner;

    ToolbarScrollView(FileListFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the horizontal offset reaches the arrows; the vertical values are only logged.
        this.owner.updateScrollArrows(l);
        AppUtils.logSection("scrvToolbar:onScrollChanged", "\nLeft: " + String.valueOf(l) + " [" + String.valueOf(oldl) + "]" + "\nTop.: " + String.valueOf(t) + " [" + String.valueOf(oldt) + "]");
    }
}
