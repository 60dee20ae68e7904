/*
 * Handles the answer to the delete confirmation. When the result is 1 and a host is being edited,
 * it disconnects if that host is the connected one and deletes it. It moves pendingHostId to the
 * manager's selection only when the delete succeeds, and then always returns to the host list.
 */
package com.evvetro.AirBox;

final class DeleteConfirmListener implements com.pelralia.camera.ResultCallback
{
    final HostListFragment host;
    
    DeleteConfirmListener(HostListFragment host)
    {
        this.host = host;
    }
    
    @Override
    public final void onResult(Object result)
    {
        if ((this.host.editingHost != null) && (AppMain.fileService != null))
            if ((Integer)result == 1)
            {
                if ((AppMain.fileService.isConnectedToHost()) && (this.host.editingHost.hostId == AppMain.fileService.currentHost.hostId))
                    AppMain.fileService.disconnectHost(null);
                
                if (AppMain.fileService.deleteHost(this.host.editingHost))
                    host.pendingHostId = AppMain.fileService.getSelectedHostId();

                host.loadPage(-3, 0L);
            }
    }
}
