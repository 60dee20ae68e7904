/*
 * Runnable that calls the owner's layoutGrid, so a grid relayout can be posted to run later.
 */
package com.evvetro.AirBox;

final class RefreshRunnable implements Runnable
{
    final FileListFragment owner;
    
    RefreshRunnable(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override
    public final void run()
    {
        owner.layoutGrid();
    }
}
