package com.evvetro.AirBox;

final class GridLayoutRunnable implements Runnable
{
    final FileListFragment owner;
    
    GridLayoutRunnable(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override
    public final void run()
    {
        owner.layoutGrid();
    }
}
