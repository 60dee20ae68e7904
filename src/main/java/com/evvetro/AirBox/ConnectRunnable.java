package com.evvetro.AirBox;

final class ConnectRunnable implements Runnable
{
    final HostListFragment host;
    
    ConnectRunnable(HostListFragment host)
    {
        this.host = host;
    }
    
    @Override
    public final void run()
    {    
        // Reads pendingHostId when it runs, so the most recently scheduled id is used.
        if (AppMain.fileService != null)
            AppMain.fileService.connectHost(this.host.pendingHostId, true, 2);
    }
}
