/*
 * Runnable that calls owner.resetView(true), so the reset can be posted to run later on a view's
 * queue.
 */
package com.evvetro.AirBox;

final class SetRefreshRunnable implements Runnable
{
    final FileListFragment owner;
    
    SetRefreshRunnable(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override
    public final void run()
    {
        owner.resetView(true);
    }
}
