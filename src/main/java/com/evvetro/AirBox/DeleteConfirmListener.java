package com.evvetro.AirBox;

final class DeleteConfirmListener implements com.pelralia.common.ResultListener
{
    final HostListFragment host;
    
    DeleteConfirmListener(HostListFragment host)
    {
        this.host = host;
    }
    
    @Override
    public final void onResult(Object result)
    {
        if ((this.host.editingHost != null) && (AppMain.hostManager != null))
            if ((Integer)result == 1)
            {
                // The current host is cleared before deleting the connected host.
                if ((AppMain.hostManager.isConnected()) && (this.host.editingHost.id == AppMain.hostManager.current.id))
                    AppMain.hostManager.setCurrent(null);
                
                if (AppMain.hostManager.removeHost(this.host.editingHost))
                    host.pendingIndex = AppMain.hostManager.getCurrentId();

                // The list is rebuilt whether or not the removal succeeded.
                host.loadPage(-3, 0L);
            }
    }
}
