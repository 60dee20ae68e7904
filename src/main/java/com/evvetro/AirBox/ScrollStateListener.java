/*
 * Sets the owner's canLoadMore flag on every onScroll callback and clears it when the scroll state
 * returns to idle. This way the flag stays false after scrolling stops.
 */
package com.evvetro.AirBox;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener
{
    final FileListFragment owner;
    
    ScrollStateListener(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override public final void onScroll(AbsListView view, int firstItem, int visibleItemCount, int totalItemCount)
    {
        owner.canLoadMore = true;
    }
    
    @Override public final void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) owner.canLoadMore = false;
    }
}
