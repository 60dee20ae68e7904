package com.evvetro.AirBox;

/**
 * A Runnable form of owner.resetView(false), so it can be posted.
 */
final class ClearRefreshRunnable implements Runnable
{
    final FileListFragment owner;
    
    ClearRefreshRunnable(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override
    public final void run()
    {
        owner.resetView(false);
    }
}
