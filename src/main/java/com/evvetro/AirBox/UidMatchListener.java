/*
 * Receives the UID read by the QR scanner and looks it up in the service's host list. A matching
 * host sets fromQrScan, reloads the list and schedules a connect to that host. An unknown UID is
 * stored in newUid and opens the editor for a new host after 500 ms, where a successful save
 * connects. A null UID, a null service or a null host list does nothing.
 */
package com.evvetro.AirBox;

import java.util.Iterator;
import java.util.List;

final class UidMatchListener implements com.pelralia.camera.ResultCallback
{
    final HostListFragment host;
    
    UidMatchListener(HostListFragment host)
    {
        this.host = host;
    }
    
    @Override
    public final void onResult(Object result)
    {    
        String uid = (String)result;
        if (uid != null)
        {
            List hosts;
            if (AppMain.fileService == null)
                hosts = null;
            else
                hosts = AppMain.fileService.getHostList();
                
            if (hosts != null)
                try
                {        
                    boolean found = false;
            
                    Iterator iterator = hosts.iterator();
                    while (iterator.hasNext())
                    {
                        com.pelralia.MTFile.HostSettings h = (com.pelralia.MTFile.HostSettings)iterator.next();
                    
                        // compareTo equal to 0 is an exact, case-sensitive match, and the first
                        // matching host ends the search.
                        if (h.uid.compareTo(uid) == 0)
                        {
                            found = true;
                            
                            // Must be set before loadPage so the background load keeps this host
                            // in pendingHostId.
                            this.host.fromQrScan = true;
                        
                            host.loadPage(-3, 0L);
            
                            // Called after loadPage; it sets pendingHostId to this host and posts
                            // the 200 ms connect.
                            host.scheduleConnect(h.hostId);
                            
                            break;
                        }
                    }
            
                    // Unknown UID: open the editor for a new host
                    if (!found)
                    {
                        // The editor pre-fills this UID. fromQrScan makes a successful save
                        // connect at once.
                        this.host.newUid = uid;
                        
                        this.host.fromQrScan = true;
                    
                        // Page 11000 is the blank editor; it is requested with a 500 ms delay and
                        // pre-fills newUid.
                        host.loadPage(11000, 500L);
                    }
                }
                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }
                catch (UnsupportedOperationException e)
                {
                    e.printStackTrace();
                }
        }
    }
}
