/*
 * Logs each scroll event and scroll-state change of the paged list under a fixed section name with
 * an empty message. It neither moves the list nor starts a load.
 */
package com.pelralia.camera;

import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {
    final PagedListFragment owner;
    ScrollListener(PagedListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppUtils.logSection("OnScrollListener:onScroll", "");
    }
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        AppUtils.logSection("OnScrollListener:onScrollStateChanged", "");
    }
}
