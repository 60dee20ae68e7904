/*
 * Shows the stored hosts as a selectable list (mode 2) and as an add or edit form (mode 10),
 * driven by numeric page codes passed to loadPage. loadInBackground copies the host list from
 * AppMain.fileService, and prepareLoad turns pageCode into rows and a pendingMode; showList and
 * reload then set the navigation icon and menu for the current mode. pendingHostId is shared with
 * ConnectRunnable, DeleteConfirmListener and UidMatchListener: it marks the highlighted row and is
 * the id the delayed connect uses. showList and reload dereference the three menu items, which are
 * assigned only in onCreateOptionsMenu.
 */
package com.evvetro.AirBox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class HostListFragment extends com.pelralia.camera.PagedListFragment
{
    /**
     * Local copy of the manager's host list, refilled by loadInBackground and
     * onConnectionRestored; row i and page code 1001 + i both refer to element i.
     */
    private List hosts;

    /**
     * Host loaded into the form; null while adding a new one. The save path writes into it, and
     * DeleteConfirmListener deletes it.
     */
    com.pelralia.MTFile.HostSettings editingHost;
    int pendingHostId;
    /**
     * UID from a QR scan that matched no stored host; it pre-fills the UID field of a new host and
     * is cleared on page -3.
     */
    String newUid;
    /**
     * Set by the QR listener; while true, loadInBackground keeps pendingHostId and a successful
     * save starts a connect. Page -3 resets it.
     */
    boolean fromQrScan;
    /**
     * True from scheduleConnect until onConnectionRestored sees a connected host and leaves the
     * page.
     */
    private boolean connectPending;
    
    /**
     * Menu item 1, whose role depends on mode: add in the list, and save or delete in the form.
     */
    private MenuItem addItem;
    /**
     * Network and QR items are shown only in the list and hidden in the form.
     */
    private MenuItem networkItem;
    private MenuItem qrItem;
    
    /**
     * pendingHostId holds a host id, not a list position. The connect itself runs 200 ms later on
     * the root layout's queue, which also runs while the list view is off screen (under the QR
     * scanner).
     */
    void scheduleConnect(int hostId)
    {
        this.pendingHostId = hostId;
        // Lets onConnectionRestored recognise that this fragment asked for the connect and go back
        // once it succeeds.
        this.connectPending = true;
        com.pelralia.camera.BaseActivity.rootLayout.postDelayed(this.connectRunnable, 200L);
    }
    
    /**
     * Both callbacks are created once per fragment and hold a reference back to it.
     */
    private final com.pelralia.camera.ResultCallback qrScanListener = new UidMatchListener(this);
    /**
     * One instance is reused for every scheduled connect instead of creating a new runnable each
     * time.
     */
    private final Runnable connectRunnable = new ConnectRunnable(this);

	@Override
	protected final void onConnectionRestored()
	{
        // Logged on every call, before any of the guards below.
        com.pelralia.camera.AppUtils.logSection("ConnectionOnReceive", "");

        // Acts only in list mode, with a service that is not opening, and with no other app on
        // top; otherwise the call does nothing, not even the superclass handling.
        if (this.mode == 2)
            if (AppMain.fileService != null)
                if (!AppMain.fileService.isOpening())
                    if (!com.pelralia.camera.AppUtils.isAnotherAppOnTop(this.context))
                        try
                        {
                            // Refresh the rows' source and the highlighted id before deciding
                            // whether to leave or redraw.
                            this.hosts.clear();
                            this.hosts.addAll(AppMain.fileService.getHostList());
                            this.pendingHostId = AppMain.fileService.getSelectedHostId();

                            // A connect started here that has completed selects the cloud drive
                            // and goes back on the UI thread; any other case falls through to the
                            // superclass.
                            if ((this.connectPending) && (AppMain.fileService.isConnectedToHost()))
                            {
                                AppMain.selectCloudDrive();
                                this.connectPending = false;
                                this.activity.runOnUiThread(this.goBackRunnable);	
                            }
                            else
                                super.onConnectionRestored();
                        }
                        catch (ClassCastException e)
                        {
                            // A failed copy is only logged; the list keeps whatever the clear and
                            // addAll left in it.
                            e.printStackTrace();
                        }
                        catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        catch (UnsupportedOperationException e)
                        {
                            e.printStackTrace();
                        }
	}
	
	@Override
	protected final void loadInBackground()
	{    
        if (AppMain.fileService != null)
            try
            {
                // Clearing and refilling keeps the same list object that prepareLoad reads; a null
                // service leaves the previous contents.
                this.hosts.clear();
                this.hosts.addAll(AppMain.fileService.getHostList());

                // After a QR scan, fromQrScan keeps the scanned host's id in pendingHostId
                // instead of replacing it with the manager's current id.
                if (!this.fromQrScan)
                    this.pendingHostId = AppMain.fileService.getSelectedHostId();
            }
            catch (ClassCastException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedOperationException e)
            {
                e.printStackTrace();
            }
            
		// The base load runs even when the copy failed or the service is null.
		super.loadInBackground();
	}
	
	@Override
	protected final void showList()
	{
        // The base list is shown first, and the icons are adjusted afterwards.
        super.showList();

        switch (this.mode)
        {
            // Form mode: cancel plus a save item when the form can be submitted, otherwise a back
            // arrow plus a delete item.
            case 10:
                if (this.canSubmit)
                    com.pelralia.camera.BaseActivity.instance.setIcon(R.drawable.mt_032_cancel_white);
                else
                    com.pelralia.camera.BaseActivity.instance.setIcon(R.drawable.mt_032_arrow2_left_white);

                if (this.canSubmit)
                    this.addItem.setIcon(R.drawable.mt_032_ok_white);
                else
                    this.addItem.setIcon(R.drawable.mt_032_trash_white);

                this.networkItem.setVisible(false);
                this.qrItem.setVisible(false);
                break;

            // List mode: home, add, network and QR. Any other mode leaves the icons unchanged.
            case 2:
                com.pelralia.camera.BaseActivity.instance.setIcon(R.drawable.mt_032_home_white);
                this.addItem.setIcon(R.drawable.mt_032_plus_white);
                this.networkItem.setVisible(true);
                this.qrItem.setVisible(true);
                break;
        }
        
        // The title is updated in every mode, including those the switch skips.
        AppMain.mainActivity.updateTitleLayout();
	}

    @Override
    protected final void reload()
    {
        // Validation applies only in form mode; other modes go straight to the base reload.
        if (this.mode == 10)
            try
            {
                // Items 0 to 3 are name, UID, IP and password, in the order prepareLoad adds them;
                // a null item counts as empty.
                com.pelralia.camera.FormItem nameItem = (com.pelralia.camera.FormItem)this.items.get(0);
                boolean hasName = ((nameItem != null) && (nameItem.text.length() > 0));
    
                com.pelralia.camera.FormItem uidItem = (com.pelralia.camera.FormItem)this.items.get(1);
                boolean hasUid = ((uidItem != null) && (uidItem.text.length() > 0));
    
                com.pelralia.camera.FormItem ipItem = (com.pelralia.camera.FormItem)this.items.get(2);
                boolean hasIp = ((ipItem != null) && (ipItem.text.length() > 0));
    
                com.pelralia.camera.FormItem passwordItem = (com.pelralia.camera.FormItem)this.items.get(3);
                boolean hasPassword = ((passwordItem != null) && (passwordItem.text.length() > 0));
    
                // A host needs a name, a UID or an IP, and a password
                this.canSubmit = ((hasName) && ((hasUid) || (hasIp)) && (hasPassword));
    
                // When adding, item 1 is shown and enabled only once the form is valid.
                if (this.editingHost == null)
                {
                    this.addItem.setEnabled(this.canSubmit);
                    this.addItem.setVisible(this.canSubmit);
                }
                else if (this.canSubmit)
                    // An existing host can only be saved when something changed
                    this.canSubmit &= ((nameItem.text.compareTo(this.editingHost.name) != 0) || ((hasUid) ? (uidItem.text.compareTo(this.editingHost.uid) != 0) : (ipItem.text.compareTo(this.editingHost.host) != 0)) || (passwordItem.text.compareTo(this.editingHost.password) != 0));
        
                // notifyDataChanged runs only when the IP field's enabled flag flips, not on every
                // keystroke's reload.
                boolean ipStateChanged = false;
        
                // The IP field is only enabled while no UID is entered
                if (hasUid)
                {
                    if (ipItem.enabled)
                    {
                        ipItem.enabled = false;
                        ipStateChanged = true;
                    }
                }
                else if (!ipItem.enabled)
                {
                    ipItem.enabled = true;
                    ipStateChanged = true;
                }
        
                if (ipStateChanged)
                    notifyDataChanged();
        
                // Same icon choice as showList's form case, reapplied because canSubmit may have
                // changed.
                if (this.canSubmit)
                    com.pelralia.camera.BaseActivity.instance.setIcon(R.drawable.mt_032_cancel_white);
                else
                    com.pelralia.camera.BaseActivity.instance.setIcon(R.drawable.mt_032_arrow2_left_white);
        
                if (this.canSubmit)
                    this.addItem.setIcon(R.drawable.mt_032_ok_white);
                else
                    this.addItem.setIcon(R.drawable.mt_032_trash_white);
            }
            catch (IndexOutOfBoundsException e)
            {
                // With fewer than four items, validation stops here but the base reload below
                // still runs.
                e.printStackTrace();
            }
            catch (UnsupportedOperationException e)
            {
                e.printStackTrace();
            }
            
        super.reload();
    }

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        // The superclass's view is not returned; createView builds the one used, with the footer
        // font.
        super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
        return createView(paramLayoutInflater, AppConstants.footerFont);
    }
    
    @Override
    protected final void handleIntent(Intent paramIntent)
    {    
        // Only an intent with the flag set (a missing extra is false) opens the backup screen.
        if ((paramIntent != null) && (paramIntent.getBooleanExtra("MTFileService_AutoBackup", false)))
            AppMain.mainActivity.showBackup();
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
    {    
        // Ids 3, 2 and 1 match the cases in onOptionsItemSelected; the items are kept so showList
        // and reload can change them.
        this.qrItem = addMenuItem(paramMenu, 3, R.drawable.mt_032_qrcode_white);
        this.networkItem = addMenuItem(paramMenu, 2, R.drawable.mt_032_network_white);
        this.addItem = addMenuItem(paramMenu, 1, R.drawable.mt_032_plus_white);
        super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {    
        // Selections are ignored while listCleared is set, but they are still reported as handled.
        boolean result = true;
        
        if (!this.listCleared)
            switch (paramMenuItem.getItemId())
            {
                case 2:
                    // Passes host id 0 rather than the id of a listed host.
                    scheduleConnect(0);
                    break;
                
                case 3: // scan a QR code
                    com.pelralia.scan.QrScanFragment qrscanner = new com.pelralia.scan.QrScanFragment();
                    // The scanned UID string is delivered to qrScanListener.
                    qrscanner.setCallback("beep_twice", this.qrScanListener);
                    com.pelralia.camera.BaseActivity.instance.replaceFragmentWithAnim(qrscanner, 3);
                    break;
    
                case 1: // Save - Delete - Add
                    // In the list, item 1 opens the blank form (page 11000); in the form it saves
                    // when canSubmit holds and otherwise asks to delete.
                    if (this.mode == 10)
                        if (this.canSubmit)
                        {
                            try
                            {
                                boolean isAdd = false;
                                
                                // A null editingHost means the form is for a new host, so a fresh
                                // object is created and isAdd is set.
                                if (this.editingHost == null)
                                {
                                    this.editingHost = new com.pelralia.MTFile.HostSettings();
                                    isAdd = true;
                                }
                        
                                com.pelralia.camera.FormItem nameItem = (com.pelralia.camera.FormItem)this.items.get(0);
                                // A null form item is stored as an empty string.
                                this.editingHost.name = ((nameItem == null) ? "" : nameItem.text);
                                com.pelralia.camera.FormItem uidItem = (com.pelralia.camera.FormItem)this.items.get(1);
                                this.editingHost.uid = ((uidItem == null) ? "" : uidItem.text);
                                com.pelralia.camera.FormItem ipItem = (com.pelralia.camera.FormItem)this.items.get(2);
                                this.editingHost.host = ((ipItem == null) ? "" : ipItem.text);
                                com.pelralia.camera.FormItem passwordItem = (com.pelralia.camera.FormItem)this.items.get(3);
                                // The login name falls back to "admin" when AppConstants.defaultUser
                                // is null.
                                this.editingHost.setLogin((AppConstants.defaultUser == null) ? "admin" : AppConstants.defaultUser, (passwordItem == null) ? "" : passwordItem.text);
                        
                                boolean connect = false;
                        
                                if (isAdd)
                                {
                                    // connect is true only when the service accepts the host and
                                    // the form was opened from a QR scan.
                                    connect = (AppMain.fileService.addHost(this.editingHost) && this.fromQrScan);
                                    // The id is read after addHost, then editingHost is cleared.
                                    this.pendingHostId = this.editingHost.hostId;
                                    this.editingHost = null;
                                }
                                else
                                {
                                    connect = (AppMain.fileService.updateHost(this.editingHost) && this.fromQrScan);    
                                    this.pendingHostId = this.editingHost.hostId;
                                }
                                
                                // Returns to the list page (-3), which highlights the host whose
                                // id is in pendingHostId.
                                loadPage(-3, 0L);
        
                                if (connect)
                                {
                                    scheduleConnect(this.pendingHostId);
                                    break;
                                }
                            }
                            catch (IndexOutOfBoundsException e)
                            {
                                e.printStackTrace();
                                break;
                            }
                        }
                        else
                        {
                            // An invalid form turns item 1 into delete; DeleteConfirmListener acts
                            // only if editingHost is set, so a new host is not affected.
                            com.pelralia.camera.AppUtils.showConfirmById(this.context, R.string._ConfirmDelete, new DeleteConfirmListener(this));
                            break;
                        }
                    else
                        loadPage(11000, 0L);
                    break;
    
                default:
                    // Unhandled item ids go to the superclass, and its result is returned.
                    result = super.onOptionsItemSelected(paramMenuItem); 
            }

        return result;
    }
    
    @Override
    public final void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // hosts is created here, so later loads and callbacks can use it without a null check.
        this.hosts = new ArrayList();
    }

    @Override
    protected final void prepareLoad()
    {
        // pendingMode is set only when newMode ends at 2 or 10, so unhandled codes leave it at -1.
        int newMode = -1;

        this.pendingMode = -1;
        
        com.pelralia.camera.AppUtils.logBanner("ProcessCommand", "Command: " + String.valueOf(this.pageCode));

        try
        {
            int hostCount = this.hosts.size();
            com.pelralia.camera.AppUtils.logMessage("HostCount: " + String.valueOf(hostCount));
            
            // Rows are cleared for -3, for 1 to 10 and for 10000 upward; other codes keep them, so
            // selecting a host with codes 1001 to 9999 leaves the list in place.
            if ((this.pageCode == -3) || (this.pageCode >= 10000) || ((this.pageCode > 0) && (this.pageCode <= 10)))
                this.items.clear();
            
            switch (this.pageCode)
            {
                case -3:
                    // Above mode 20 the list is not rebuilt, and the fallback page is loaded
                    // instead.
                    if (this.mode > 20)
                        loadPage(this.fallbackCode, 0L);
                    else
                    {
                        // selectedIndex stays -1 when pendingHostId matches no listed host.
                        this.selectedIndex = -1;
                        if ((AppMain.fileService != null) && (hostCount > 0))
                            for (int i = 0; i < hostCount; ++i)
                            {
                                com.pelralia.MTFile.HostSettings host = (com.pelralia.MTFile.HostSettings)this.hosts.get(i);
                                if (host != null)
                                {
                                    // The subtitle is the UID, or the IP when the UID is empty.
                                    // Row i carries code i + 1001; for the third host (i = 2) that
                                    // is 1003, which the default case maps back to index 2.
                                    com.pelralia.camera.FormItem item = new com.pelralia.camera.FormItem(this, 9, host.name, (host.uid.length() > 0) ? host.uid : host.host, i + 1000 + 1);
                                    if (host.hostId == this.pendingHostId)
                                    {
                                        this.selectedIndex = i;

                                        // Only the pending host's row gets a state: 2 when the
                                        // service is connected and online, 1 when connected but
                                        // offline, and 0 when not connected.
                                        if (AppMain.fileService.isConnectedToHost())
                                            item.state = (!AppMain.fileService.isOffline() ? 2 : 1);
                                        else
                                            item.state = 0;
                                    }

                                    this.items.add(item);
                                }
                            }

                        this.savedScrollPos = 1;
                        // Scrolls to the highlighted row, or to the top when none matched.
                        this.savedScrollTop = (this.selectedIndex >= 0) ? this.selectedIndex : 0;
                        newMode = 2;
                    }
                    // The scan state is reset every time page -3 runs, including the fallback path
                    // above mode 20.
                    this.fromQrScan = false;
                    this.newUid = null;
                    break;
                
                default:
                    // Codes other than -3 are handled only from list mode; in any other mode
                    // newMode stays -1.
                    if (this.mode == 2)
                    {
                        // Commands from 1001 select a host, from 11000 open the editor (11000 for a new host)
                        int index = this.pageCode - 1000;
                        
                        // Example: 1003 gives index 3, which selects hosts[2]. 11000 gives 10000,
                        // and then 0 after the subtraction below, which opens the blank form.
                        // 11002 edits hosts[1].
                        if (index < 10000)
                        {
                            // An out-of-range select code schedules nothing, but it still returns
                            // to list mode, scrolling to the previous selectedIndex.
                            if ((index > 0) && (index <= hostCount))
                            {
                                this.selectedIndex = index - 1;

                                com.pelralia.MTFile.HostSettings host = (com.pelralia.MTFile.HostSettings)this.hosts.get(this.selectedIndex);
                                
                                if (host != null)
                                    scheduleConnect(host.hostId);
                            }

                            this.savedScrollPos = 1;
                            this.savedScrollTop = this.selectedIndex;
                            newMode = 2;
                        }
                        else
                        {
                            index -= 10000;
                            
                            // index may equal hostCount, because after 0 for a new host the editor
                            // codes are 1-based.
                            if ((index >= 0) && (index <= hostCount))
                            {
                                if (index == 0)
                                    editingHost = null;
                                else
                                    editingHost = (com.pelralia.MTFile.HostSettings)this.hosts.get(index - 1);

                                addItem(5, R.string._Name, (editingHost == null) ? "AirBox" : editingHost.name, 0);
                                addItem(5, R.string._UID, (editingHost == null) ? this.newUid : editingHost.uid, 0);
                                
                                // hasUid looks only at newUid, so for an existing host it affects
                                // focus but not the IP field's enabled state.
                                boolean hasUid = ((newUid != null) && (newUid.length() > 0));
                                
                                com.pelralia.camera.FormItem ip = new com.pelralia.camera.FormItem(this, 5, getString(R.string._IP), (editingHost == null) ? null : editingHost.host, 0);
                                if (editingHost == null)
                                    ip.enabled = !hasUid;
                                else
                                    ip.enabled = (editingHost.uid.length() == 0);

                                this.items.add(ip);
                                addItem(6, R.string._Password, (editingHost == null) ? null : editingHost.password, 0);
                                
                                // With a scanned UID, focusedId is set to 3, the password row's
                                // index.
                                if (hasUid)
                                    this.focusedId = 3;

                                newMode = 10;
                            }
                        }
                    }
                    break;
            }
            
            if (newMode >= 2)
                this.pendingMode = newMode;
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }
        
        // Logs the chosen mode, -1 when nothing was handled or an exception was caught.
        com.pelralia.camera.AppUtils.logError("ProcessCommand", "NewPageIndex: " + String.valueOf(this.pendingMode));
    }
}
