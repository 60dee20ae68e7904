/*
 * Drives every device settings screen from one list fragment: prepareLoad turns the numeric
 * command in pageCode into rows and a next page in pendingMode. Rows are built with the command
 * codes that later come back as pageCode, such as 1033 plus a network's index. reload checks the
 * form rows of the current mode and sets canSubmit, which shows the OK item. OK, an automatic
 * network choice or a confirmed dialog then makes loadInBackground send the form through the
 * current host's controller. A send that restarts the device sets pageCode to 0, shows a restart
 * message and posts a check after 90 seconds instead of loading another page. The fields carry
 * form values and the chosen network between these calls.
 */
package com.evvetro.AirBox;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.IllegalFormatException;

import org.apache.http.HttpRequestInterceptor;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelralia.MTFile.HostSettings;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.FormItem;
import com.pelralia.camera.PagedListFragment;
import com.pelralia.camera.ResultCallback;

/**
 * One fragment serves every device settings page. pageCode is the command to run and mode is the
 * page now shown: 1 login, 2 main menu, 12 admin password, 13 guest password, 14 network list, 141
 * network details, 142 network password, 15 power saving, 17 device settings. prepareLoad builds
 * the rows for pageCode, and loadInBackground sends the current form when canSubmit is set.
 */
public final class DeviceSettingsFragment extends PagedListFragment
{
    /**
     * Set again on each successful main menu load from a firmware version containing ".L". Such
     * models get a single name row on the device settings page, are sent SetDeviceName only, and
     * get no WiFi, power saving or shutdown rows.
     */
    boolean isLegacyModel;

    /**
     * Filled by reload from the login rows once both pass their length checks, or from the stored
     * host in onCreateView; package-private, so other classes in the package can read them.
     */
    String userName;
    String userPassword;

    /**
     * Menu item ids 1 and 2. OK follows canSubmit in reload, and Reload is shown only on a network
     * list that has entries; showList hides both first.
     */
    private MenuItem okItem;
    private MenuItem reloadItem;

    /**
     * Shared by the admin, guest, WiFi and network password forms. reload copies the checked field
     * into it, choosing an open network sets it to null and a saved one to an empty string, and
     * loadInBackground sends it.
     */
    private String newPassword;
    /**
     * Seeded from the host on a non-legacy main menu load and overwritten from row 0 by reload in
     * mode 17.
     */
    private String deviceName;
    /**
     * Seeded from the host's wifiPasswordRequired and flipped by command 10; when true, the device
     * settings page gets a password row at index 3.
     */
    private boolean wifiPasswordEnabled;

    /**
     * Local state of the network page: internetAccessEnabled starts from host.enabled and is
     * flipped by command 6 before anything is sent. apScanDone allows one scan per toggle or
     * refresh. apSecurity, apSsid and apChannel hold the chosen network's JSON values for
     * SetApClient.
     */
    private boolean internetAccessEnabled;
    private boolean apScanDone;
    private String apSecurity, apSsid;
    private int apChannel;

    /**
     * False when the firmware version contains ".5"; together with a non-legacy model it decides
     * the power saving and shutdown rows.
     */
    private boolean hasPowerOptions;

    /**
     * Handed to GetDeviceInfo on each main menu load; confirmListener receives the result of the
     * reset, restart and shutdown dialogs.
     */
    private final HttpRequestInterceptor deviceInfoInterceptor = new CredentialsInterceptor(this);
    private final ResultCallback confirmListener = new DeviceStateListener(this);
    /**
     * retryLoadRunnable is posted 100 ms after GetDeviceInfo fails, and stopCommand removes it.
     * rebootRunnable is posted 90 seconds after a send that restarts the device.
     */
    private final Runnable retryLoadRunnable = new StopCommandTask(this);
    private final Runnable rebootRunnable = new CheckStateTask(this);

    /**
     * When the service reports no host connection and no other app is on top, the screen is left
     * through goBackRunnable on the UI thread. The status is logged whenever the service exists.
     */
    @Override
    protected final void onConnectionRestored()
    {
        if (AppMain.fileService != null)
        {
            if (!AppMain.fileService.isConnectedToHost() && !AppUtils.isAnotherAppOnTop(context))
            {
                activity.runOnUiThread(goBackRunnable);
            }

            final String logTag = "ConnectionOnReceive";
            String logMessage = "Status: " + AppMain.fileService.getStatusText();
            AppUtils.logSection(logTag, logMessage);
        }
    }

    /**
     * Drops a retry of the main menu still waiting, so it cannot run into a confirmed command.
     */
    final void stopCommand()
    {
        // The retry was posted through listView.postDelayed, so it is removed from the same view;
        // this has effect only while that post is still waiting.
        this.listView.removeCallbacks(this.retryLoadRunnable);
    }

    /**
     * Sends the confirmed command (pageCode 21, 22 or 24) from loadInBackground in mode 2, which
     * then shows the restart message and waits for the device.
     */
    final void waitDevice()
    {
        // canSubmit must be true or loadInBackground skips its send branch. pageCode still holds
        // 21, 22 or 24, because the dialog case in prepareLoad does not change it.
        this.canSubmit = true;
        this.retained = true;
        this.startLoad(false);
    }

    /**
     * After the restart wait: the load that sent the command left listCleared set, so it is
     * cleared for the next page to load.
     */
    final void resetLoadState()
    {
        // listCleared also makes onOptionsItemSelected ignore OK and Reload, so leaving it set
        // would block the menu on the next page.
        this.listCleared = false;
        this.retained = true;
    }

    @Override
    protected final void loadInBackground()
    {
        // Stays true unless a send leaves pageCode at 0. When true, the base load runs with
        // pageCode as it now stands.
        boolean processNext = true;

        // Sending needs a connected host, a checked form and a nonzero pageCode. Since pageCode 0
        // marks the restart wait, a load started during that wait runs the base load and sends
        // nothing.
        if (AppMain.fileService != null && AppMain.fileService.isConnectedToHost() && this.canSubmit && this.pageCode != 0)
        {
            // -3 is the main menu command, so by default a send is followed by a rebuilt main
            // menu; 0 means the device will restart.
            int newPage = -3;

            switch (this.mode)
            {
                // Login only marks the load as retained and queues the processing message. reload
                // has already copied the credentials, and newPage -3 lets the main menu load run
                // with them.
                case 1: // Login
                    this.retained = true;
                    this.pendingMessage = "_Processing";
                    break;
                case 12: // AdminPassword
                    // A new admin password leads to the restart wait. A guest password change only
                    // queues a completion notice, and the main menu is then rebuilt.
                    if (AppMain.fileService.currentHost.hostController.SetAdminPassword(this.newPassword))
                    {
                        newPage = 0;
                    }
                    break;
                case 13: // GuestPassword
                    if (AppMain.fileService.currentHost.hostController.SetGuestPassword(this.newPassword))
                    {
                        this.pendingNotice = getString(R.string._SettingsCompleted);
                    }
                    break;
                case 15: // PowerSavingOptions
                    // selectedRow is the chosen row, 1 to 4, so value runs 0 to 3. Rows 1, 2 and 3
                    // give 0, 300 and 600, and row 4 gives 1800. These are 60 times the minute
                    // labels built in prepareLoad: Never, 5, 10 and 30.
                    int powerSavingMode = 1800;
                    // Example: selectedRow 3 gives value 2 and 2 * 300 = 600; selectedRow 4 gives
                    // value 3, which skips the branch and keeps 1800.
                    int value = this.selectedRow - 1;

                    if (value <= 2)
                    {
                        powerSavingMode = value * 300;
                    }

                    AppMain.fileService.currentHost.hostController.SetPowerSaving(powerSavingMode);
                    break;
                case 17: // DeviceSettings
                    // When the device accepts the change and will restart, the stored host record
                    // is renamed and passed to updateHost only if the name really changed.
                    final boolean shouldReboot = this.isLegacyModel ? AppMain.fileService.currentHost.hostController.SetDeviceName(this.deviceName)
                                                                    : AppMain.fileService.currentHost.hostController.SetDeviceParams(this.deviceName, this.newPassword, this.wifiPasswordEnabled);
                    if (shouldReboot)
                    {
                        newPage = 0;

                        HostSettings device = AppMain.fileService.currentHost;
                        boolean changed = false;

                        if (device.name.compareTo(this.deviceName) != 0)
                        {
                            device.name = this.deviceName;
                            changed = true;
                        }

                        if (changed)
                        {
                            AppMain.fileService.updateHost(AppMain.fileService.currentHost);
                        }
                    }
                    break;
                case 142: // SetApClient
                    // The password entered on page 142 is sent together with the network chosen
                    // from the list.
                    if (AppMain.fileService.currentHost.hostController.SetApClient(this.apSsid, this.newPassword, this.apSecurity, this.apChannel, true))
                    {
                        newPage = 0;
                    }
                    break;
                case 14: // SetInternetAccess
                    // With access on, the chosen network is sent, and only a successful join leads
                    // to the restart wait. With access off, null values and false are sent, and
                    // the main menu is rebuilt.
                    if (this.internetAccessEnabled)
                    {
                        if (AppMain.fileService.currentHost.hostController.SetApClient(this.apSsid, this.newPassword, this.apSecurity, this.apChannel, true))
                        {
                            newPage = 0;
                        }
                    }
                    else
                    {
                        AppMain.fileService.currentHost.hostController.SetApClient(null, null, null, 0, false);
                    }
                    break;
                case 2: // Main Menu
                    // Only the confirmed reset (21), restart (22) and shutdown (24) are sent from
                    // the main menu; any other pageCode falls back to -3 and rebuilds the menu.
                    newPage = 0;

                    switch (this.pageCode)
                    {
                        case 21:
                            AppMain.fileService.currentHost.hostController.ResetToDefault();
                            break;
                        case 22:
                            AppMain.fileService.currentHost.hostController.Reboot();
                            break;
                        case 24:
                            AppMain.fileService.currentHost.hostController.Shutdown();
                            break;
                        default:
                            newPage = -3;
                            break;
                    }
                    break;
            }

            // canSubmit is cleared so the same form is not sent twice.
            this.canSubmit = false;
            // The base load that follows therefore runs command -3. For 0, no load runs, and
            // rebootRunnable takes over after the wait.
            this.pageCode = newPage;

            if (this.pageCode == 0)
            {
                processNext = false;
            }

            if (!processNext)
            {
                AppMain.mainActivity.setMessage(this.getString(R.string._RestartingDevice));
                // 90000L is 90 seconds on the list view's handler; stopCommand does not remove
                // this post.
                this.listView.postDelayed(rebootRunnable, 90000L);
            }
        }

        if (processNext)
        {
            // Reached after a send that did not restart the device, and for every ordinary page
            // command while canSubmit is false.
            super.loadInBackground();
        }
    }

    @Override
    protected final void showLoading()
    {
        // Command 6 toggles internet access, and its load marks the list as cleared. With the
        // overlay showing, the icon then becomes a back arrow and OK is hidden.
        if (this.pageCode == 6)
        {
            this.listCleared = true;
        }

        super.showLoading();

        if (this.listCleared && BaseActivity.instance.isOverlayVisible())
        {
            BaseActivity.instance.setIcon(R.drawable.mt_032_arrow2_left_white);
            this.okItem.setVisible(false);
        }
    }

    /**
     * Both menu items start hidden, and reload() shows OK again from canSubmit. Reload is offered
     * only on the network list, and only when the list has entries.
     */
    @Override
    protected final void showList()
    {
        super.showList();

        boolean showMenu = false;
        this.okItem.setVisible(false);
        this.reloadItem.setVisible(false);

        // Form pages recheck their rows in reload, which re-shows OK from canSubmit. Modes 17 and
        // 141 are not listed here: mode 17 relies on the reloadOnUiThread call in prepareLoad, and
        // mode 141 keeps OK hidden.
        switch (this.mode)
        {
            case 1: // Login    
            case 12: // AdminPassword
            case 13: // GuestPassword
            case 142: // EnterPassword
                this.reload();
                break;
            case 15: // PowerSavingOptions
                this.reload();
                break;
            case 14: // SelectNetwork
                // An empty network list offers a Refresh row (command 5) instead of the Reload
                // item.
                showMenu = !AppMain.fileService.currentHost.hostController.aApList.isEmpty();
                this.reloadItem.setVisible(showMenu);

                this.reload();
                break;
            case 2: // Main Menu
                // The main menu has no form, so OK stays hidden and only the home icon is set.
                BaseActivity.instance.setIcon(R.drawable.mt_032_home_white);
                break;
        }

        AppMain.mainActivity.updateTitleLayout();
    }

    /**
     * Checks the form for the current mode and sets canSubmit, which both shows OK and lets
     * loadInBackground send the form. Row indexes follow the layouts built in prepareLoad, where a
     * heading row comes first.
     */
    @Override
    protected final void reload()
    {
        try
        {
            // Modes 14 and 15 have no branch here. canSubmit keeps the value prepareLoad gave it
            // for the network toggle or a changed power row, and only the icon and OK follow it.
            switch (this.mode)
            {
                case 1: // Login
                    // Row 0 is the login heading, so rows 1 and 2 are the ID and password. A
                    // password needs at least 5 characters: "abcde" passes, "abcd" does not.
                    FormItem user = (FormItem) this.items.get(1);
                    boolean hasUsername = user != null && user.text.length() > 0;

                    FormItem password = (FormItem) this.items.get(2);
                    boolean hasPassword = password != null && password.text.length() >= 5;

                    this.canSubmit = hasUsername && hasPassword;

                    if (this.canSubmit)
                    {
                        this.userName = user.text;
                        this.userPassword = password.text;
                    }

                    // The login footer added by showLoginFooter is enabled and disabled together
                    // with canSubmit.
                    if (this.footerView != null)
                    {
                        this.footerView.setEnabled(this.canSubmit);
                    }
                    break;
                case 142: // EnterPassword
                    FormItem apPasswordItem = (FormItem) this.items.get(1);
                    // Row 1 follows the heading built for page 142; a network password needs at
                    // least 8 characters.
                    this.canSubmit = apPasswordItem != null && apPasswordItem.text.length() >= 8;

                    if (this.canSubmit)
                    {
                        this.newPassword = apPasswordItem.text;
                    }
                    break;
                case 12: // AdminPassword
                case 13: // GuestPassword
                    FormItem newPasswordItem = (FormItem) this.items.get(1);
                    // Pages 12 and 13 share the heading-then-field layout and the 5-character
                    // minimum.
                    this.canSubmit = newPasswordItem != null && newPasswordItem.text.length() >= 5;

                    if (this.canSubmit)
                    {
                        this.newPassword = newPasswordItem.text;
                    }
                    break;

                case 17: // DeviceSettings
                    // This layout has no heading: row 0 is the name, row 1 a spacer, row 2 the
                    // require-password toggle, and row 3 the password only when the toggle is on.
                    // A size of 3 or less leaves newPassword null.
                    FormItem deviceNameItem = (FormItem) this.items.get(0);
                    this.deviceName = deviceNameItem == null ? null : deviceNameItem.text;

                    FormItem passwordItem = null;
                    if (this.items.size() > 3)    // WiFi Password
                    {
                        passwordItem = (FormItem) this.items.get(3);
                    }
                    this.newPassword = passwordItem == null ? null : passwordItem.text;

                    // The host controller decides validity from the name, the password, the toggle
                    // and the pair 8 and 64, the same pair that case 10 passes.
                    this.canSubmit = AppMain.fileService.currentHost.hostController.ValidateDeviceParams(this.deviceName, this.newPassword, this.wifiPasswordEnabled, 8, 64);
                    break;
            }

            // With a form ready to send, the icon becomes cancel; otherwise it is the back arrow.
            BaseActivity.instance.setIcon(this.canSubmit ? R.drawable.mt_032_cancel_white : R.drawable.mt_032_arrow2_left_white);
            this.okItem.setVisible(this.canSubmit);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
        }

        super.reload();
    }

    /**
     * Stored credentials are copied in only for a device with a local tag, and only when
     * isGuestLogin returns false.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        this.extraFlags = 0;

        // Credentials are copied only for a host with a nonempty uid, before any login form
        // exists.
        if (AppMain.fileService.currentHost != null && AppMain.fileService.currentHost.uid.length() > 0)
        {
            boolean isGuest = AppMain.isGuestLogin();

            if (!isGuest)
            {
                this.userName = AppMain.fileService.currentHost.username;
                this.userPassword = AppMain.fileService.currentHost.password;
            }
        }

        return this.createView(inflater, AppConstants.listFont);
    }

    @Override
    protected final void handleIntent(Intent intent)
    {
        // An auto backup intent opens the backup screen.
        if (intent != null)
        {
            boolean isAutoBackup = intent.getBooleanExtra("MTFileService_AutoBackup", false);

            if (isAutoBackup)
            {
                AppMain.mainActivity.showBackup();
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The ids 1 and 2 are the cases handled in onOptionsItemSelected.
        this.okItem = this.addMenuItem(menu, 1, R.drawable.mt_032_ok_white);
        this.okItem.setVisible(false);
        this.reloadItem = this.addMenuItem(menu, 2, R.drawable.mt_032_reload_white);
        this.reloadItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        // While listCleared is set, every item is consumed and ignored, including ids the base
        // class would handle.
        if (!this.listCleared)
        {
            switch (item.getItemId())
            {
                case 1: // OK
                    if (this.canSubmit)
                    {
                        this.retained = true;
                        // -2 only has to be nonzero so that loadInBackground's send branch runs
                        // for the current mode; choosing a network submits with the same code.
                        this.pageCode = -2;
                        this.pendingMessage = "_Processing";
                        this.startLoad(false);
                    }
                    break;
                case 2: // Reload
                    if (this.mode == 14)  // SelectNetwork
                    {
                        // Command 5 clears the cached networks and the scan flag, then builds the
                        // network page, which forces a new scan.
                        this.loadPage(5, 0);
                    }
                    break;                    
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    protected final void prepareLoad()
    {
        // pendingMode is set at the end only for pages 2 and above. Dialogs, case 23 and a failed
        // device info call leave it at -1.
        this.pendingMode = -1;

        final String logTag = "ProcessCommand";
        String logMessage = "Command: " + String.valueOf(this.pageCode);

        AppUtils.logBanner(logTag, logMessage);

        try
        {
            int newPage = -1;

            // Commands that rebuild the page start from an empty list.
            if (this.pageCode == -3 || this.pageCode >= 10000
                    || this.pageCode == -4 || (this.pageCode > 0 && this.pageCode <= 20) || (this.pageCode >= 1000 && mode == 14))
            {
                this.items.clear();
            }

            switch (this.pageCode)
            {
                case -4:  // Login
                    this.addSpacerItem(R.string._PleaseEnter);

                    // The ID is filled in only when the service is already logged in; focusedId 2
                    // puts focus on the password row.
                    FormItem userNameItem = new FormItem(this, 5, "ID", null, 0);

                    if (AppMain.fileService.currentHost != null && AppMain.fileService.isLoggedIn())
                    {
                        userNameItem.text = AppMain.fileService.currentHost.username;
                    }

                    this.items.add(userNameItem);

                    this.addItem(6, R.string._Password, null, 0);

                    this.showLoginFooter();

                    this.mode = 1;

                    this.focusedId = 2;
                    break;
                case 1: // AdminPassword
                    // Heading at row 0 and the field at row 1, the index reload reads for pages 12
                    // and 13.
                    this.addSpacerItem(R.string._AdminPasswordMessage);
                    this.addItem(6, R.string._PasswordLengthMessage, null, 0);

                    this.focusedId = 1;

                    newPage = 12;
                    break;
                case 2: // GuestPassword
                    this.addSpacerItem(R.string._GuestPasswordMessage);
                    this.addItem(6, R.string._PasswordLengthMessage, null, 0);

                    this.focusedId = 1;

                    newPage = 13;
                    break;
                case 6: // ToggleInternetAccess    
                    // 6 falls into 5 and 5 into 3. Toggling access also drops the cached networks
                    // and the scan flag, and all three then build page 14.
                    this.internetAccessEnabled = !this.internetAccessEnabled;
                case 5: // RefreshApList
                    AppMain.fileService.currentHost.hostController.ClearApList();    
                    this.apScanDone = false;
                case 3: // InternetAccess   
                    // Here OK can send only when access is being turned off on a device whose
                    // host.enabled is true; turning access on needs a network choice.
                    this.canSubmit = !this.internetAccessEnabled && AppMain.fileService.currentHost.enabled;

                    int size = AppMain.fileService.currentHost.hostController.aApList.size();

                    // A scan runs only with access on, no scan yet and an empty cache. apScanDone
                    // is set even when nothing is found, which leads to the no-result heading and
                    // a Refresh row.
                    if (this.internetAccessEnabled && !this.apScanDone && size == 0)
                    {
                        AppMain.fileService.currentHost.hostController.GetApList();
                        size = AppMain.fileService.currentHost.hostController.aApList.size();

                        this.apScanDone = true;
                    }

                    this.addItem(4, R.string._InternetAccess, this.internetAccessEnabled ? "1" : null, 6);

                    // Nothing is added below the toggle while the controller reports bApScanning.
                    if (this.internetAccessEnabled && this.apScanDone && !AppMain.fileService.currentHost.hostController.bApScanning)
                    {
                        this.addSpacerItem(size == 0 ? R.string._NoResult : R.string._InternetAccessChooseNetwork);
                    
                        if (size == 0)
                        {
                            this.addItem(1, R.string._Refresh, null, 5);
                        }
                        else
                        {
                            // The toggle is row 0 and the heading row 1, so networks start at row
                            // 2 and the remembered iApIndex marks row iApIndex + 2.
                            this.selectedRow = 2 + AppMain.fileService.currentHost.hostController.iApIndex;

                            for (int i = 0; i < size; i++)
                            {
                                try
                                {
                                    JSONObject apItem = (JSONObject)AppMain.fileService.currentHost.hostController.aApList.get(i);

                                    if (apItem != null)
                                    {
                                        String text = apItem.getString("ssid");

                                        // Each row carries 1033 plus its list index: index 4 gives
                                        // 1037, and the default case subtracts 1033 to get 4 back.
                                        // A null or unreadable entry adds no row but does not
                                        // shift later codes.
                                        FormItem item = new FormItem(this, this.context, 9, 0, null, i + 1031 + 2);
                                        item.title = (text == null || text.length() == 0) ? "---" : text;

                                        this.items.add(item);
                                    }
                                }
                                catch (IndexOutOfBoundsException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (this.canSubmit)
                    {
                        this.canSubmit = !this.internetAccessEnabled;
                    }

                    newPage = 14;
                    break;
                case 10: // ToggleWiFiPassword    
                    this.wifiPasswordEnabled = !this.wifiPasswordEnabled;
                    // The toggle is rechecked with a null name and password. Focus moves to row 3,
                    // the new password field, only when turning the toggle on for a device that
                    // does not already require a password. The rows are then rebuilt as in case 9.
                    this.canSubmit = AppMain.fileService.currentHost.hostController.ValidateDeviceParams(null, null, this.wifiPasswordEnabled, 8, 64);

                    if (this.wifiPasswordEnabled && !AppMain.fileService.currentHost.wifiPasswordRequired)
                    {
                        this.focusedId = 3;
                    }
                case 9: // DeviceSettings
                    // Non-legacy order: name, spacer, toggle (code 10), then the password row;
                    // reload in mode 17 reads rows 0 and 3 by position.
                    FormItem nameItem = new FormItem(this, this.context, 5, R.string._WiFiNetworkName, this.deviceName, 0);
                    this.items.add(nameItem);

                    if (this.isLegacyModel)
                    {
                        // Legacy models relabel the same row and fill it from the host's device
                        // name instead of the deviceName field.
                        nameItem.title = this.getString(R.string._DeviceName);
                        nameItem.text = AppMain.fileService.currentHost.deviceName;

                        this.focusedId = 0;
                    }
                    else
                    {
                        this.addSpacerItem(0);

                        final String text = this.wifiPasswordEnabled ? "1" : null;
                        this.addItem(4, R.string._WiFiRequirePassword, text, 10);

                        if (this.wifiPasswordEnabled)
                        {
                            this.addItem(6, R.string._WiFiPassword, null, 0);
                        }
                    }

                    this.reloadOnUiThread();
                    newPage = 17;
                    break;
                case 7: // PowerSavingOptions    
                    // Examples: 600 / 300 = 2 gives row 3 (10 minutes); 450 gives 1 and row 2;
                    // 1800 gives 6, capped to 3, and row 4; 0 gives row 1, Never. Row 0 is the
                    // heading, so the options sit at rows 1 to 4.
                    int selectedRow = AppMain.fileService.currentHost.powerSaving / 300;

                    if (selectedRow > 2)
                    {
                        selectedRow = 3;
                    }

                    selectedRow++;
                    this.selectedRow = selectedRow;

                    this.addSpacerItem(R.string._PowerSavingMessage);

                    for (int i = 0; i < 4; i++)
                    {
                        // Row codes run 1022 to 1025. The default case subtracts 1021, so row i
                        // selects position i + 1, which matches selectedRow.
                        FormItem item = new FormItem(this, this.context, 3, 0, null, i + 1021 + 1);

                        if (i == 0)
                        {
                            item.title = getString(R.string._Never);
                        }
                        else
                        {
                            //Format the item label
                            item.title = "";
                            try
                            {
                                // Minutes per row: i = 1 gives 5, i = 2 gives 10, i = 3 gives 10 *
                                // 3 = 30.
                                Integer value = Integer.valueOf((i == 3 ? 10 : 5) * i);
                                item.title = String.format(this.getString(R.string._NumberOfMinutes), value);
                            }
                            catch (IllegalFormatException e)
                            {
                                e.printStackTrace();
                            }
                            catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        this.items.add(item);
                    }

                    newPage = 15;
                    break;
                case 20: // ToggleBackupAuto
                    // Without a service there is nothing to toggle or rebuild, so no rows are
                    // added.
                    if (AppMain.fileService == null)
                    {
                        break;
                    }

                    // Toggles the phone's auto backup, updates the status icon on the UI thread,
                    // then falls into -3 to rebuild the main menu with the new toggle state.
                    AppMain.fileService.toggleAutoBackup();
                    this.activity.runOnUiThread(new StatusIconRunnable());
                    // Rebuild the main menu after the toggle.
                case -3: // Main Menu
                    // -1 marks no row, so savedScrollTop below comes out 0 on this path.
                    this.selectedRow = -1;

                    if (AppMain.fileService != null && AppMain.fileService.isConnectedToHost())
                    {
                        // GetDeviceInfo fills the host fields read below; on failure no rows are
                        // added and the retry is posted.
                        if (AppMain.fileService.currentHost.hostController.GetDeviceInfo(deviceInfoInterceptor))
                        {
                            this.internetAccessEnabled = AppMain.fileService.currentHost.enabled;
                            this.apScanDone = false;
                            this.isLegacyModel = AppMain.fileService.currentHost.firmwareVersion.contains(".L");
                            this.hasPowerOptions = !AppMain.fileService.currentHost.firmwareVersion.contains(".5");

                            // Cached networks are dropped so that the next network page scans
                            // again.
                            AppMain.fileService.currentHost.hostController.ClearApList();

                            // Row command codes: 9 device settings, 3 network page (non-legacy,
                            // showing wifiSsid), 1 admin, 2 guest, 7 power saving, 20 backup, 22
                            // restart, 24 shutdown and 21 reset.
                            this.addItem(8, this.isLegacyModel ? R.string._DeviceName : R.string._WiFiNetwork, AppMain.fileService.currentHost.deviceName, 9);  // EditDeviceName

                            if (!this.isLegacyModel)
                            {
                                // GetWiFiInfo runs before deviceName and wifiPasswordRequired are
                                // copied, so page 17 opens with the device's values.
                                AppMain.fileService.currentHost.hostController.GetWiFiInfo();

                                this.deviceName = AppMain.fileService.currentHost.deviceName;
                                this.wifiPasswordEnabled = AppMain.fileService.currentHost.wifiPasswordRequired;

                                this.addItem(8, R.string._InternetAccess, AppMain.fileService.currentHost.wifiSsid, 3);
                            }

                            this.addSpacerItem(0);
                            this.addItem(7, R.string._AdminPassword, null, 1);

                            boolean isGuest = AppMain.isGuestLogin();

                            // The guest password row is left out when isGuestLogin returns
                            // true.
                            if (!isGuest)
                            {
                                this.addItem(7, R.string._GuestPassword, null, 2);
                            }

                            this.addSpacerItem(0);

                            if (!this.isLegacyModel && this.hasPowerOptions)
                            {
                                FormItem pwsItem = new FormItem(this, this.context, 7, R.string._PowerSaving, null, 7);

                                // When host.enabled is true, the power row gets no value and is
                                // set unlocked. Otherwise it shows powerSaving / 60 minutes: 300
                                // shows 5, and 0 shows Never.
                                if (AppMain.fileService.currentHost.enabled)
                                {
                                    pwsItem.locked = false;
                                }
                                else
                                {
                                    final int number = AppMain.fileService.currentHost.powerSaving / 60;

                                    if (number == 0)
                                    {
                                        final String text = getString(R.string._Never);
                                        pwsItem.text = text;
                                    }
                                    else
                                    {
                                        //Format the item label
                                        pwsItem.text = "";
                                        try
                                        {
                                            pwsItem.text = String.format(this.getString(R.string._NumberOfMinutes), number);
                                        }
                                        catch (IllegalFormatException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        catch (NullPointerException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                this.items.add(pwsItem);
                                this.addSpacerItem(0);
                            }

                            // The phone's own setting: a tap runs command 20 (ToggleBackupAuto).
                            this.addItem(4, R.string._BackupAuto, AppMain.fileService.isAutoBackup() ? "1" : null, 20);
                            this.addSpacerItem(0);

                            FormItem firmwareItem = new FormItem(this, this.context, 7, R.string._FirmwareVersion, AppMain.fileService.currentHost.firmwareVersion, 0);
                            firmwareItem.locked = false;
                            this.items.add(firmwareItem);

                            FormItem appItem = new FormItem(this, this.context, 7, R.string._AppVersion, null, 0);

                            try
                            {
                                // The app version comes from the package info; on
                                // NameNotFoundException the row's text stays null.
                                final String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                                appItem.text = versionName;
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                e.printStackTrace();
                            }

                            appItem.locked = false;
                            this.items.add(appItem);

                            this.addSpacerItem(0);
                            this.addItem(1, R.string._Restart, null, 22);
                            this.addSpacerItem(0);

                            // Shutdown uses the same condition as the power saving row.
                            if (!this.isLegacyModel && this.hasPowerOptions)
                            {
                                this.addItem(1, R.string._Shutdown, null, 24);
                                this.addSpacerItem(0);
                            }

                            this.addItem(1, R.string._ResetToDefaults, null, 21);

                            newPage = 2;
                        }
                        else
                        {
                            // pendingMode stays -1, and the cleared list stays empty until the
                            // retry runs.
                            this.retained = false;
                            this.listView.postDelayed(retryLoadRunnable, 100);
                        }
                    }

                    this.savedScrollPos = 1;
                    // savedScrollTop is the row held in selectedRow, or 0 when there is none.
                    this.savedScrollTop = this.selectedRow >= 0 ? this.selectedRow : 0;
                    break;
                case 21: // ResetToDefault
                    // The dialog result goes to confirmListener. pageCode keeps 21 here, so
                    // waitDevice can send it later in loadInBackground's mode 2 branch.
                    AppUtils.postUiDialog(activity, getString(R.string._ResetToDefaultsMessage), null, getString(R.string._Cancel), getString(R.string._Reset), null, confirmListener);
                    break;
                case 22: // Reboot
                    AppUtils.postUiDialog(activity, getString(R.string._RestartDeviceMessage), null, getString(R.string._Cancel), getString(R.string._Restart), null, confirmListener);
                    break;
                case 23: // Reboot
                    // 23 reboots at once, with no dialog, restart message or 90-second wait.
                    AppMain.fileService.currentHost.hostController.Reboot();
                    break;
                case 24: // Shutdown
                    AppUtils.postUiDialog(activity, getString(R.string._ShutdownDeviceMessage), null, getString(R.string._Cancel), getString(R.string._Shutdown), null, confirmListener);
                    break;
                default:

                    // Codes not matched above are row codes of the current page, decoded per mode.
                    int position =  this.pageCode;

                    switch (this.mode)
                    {
                        case 14: // SelectNetwork
                            // Example: pageCode 1035 gives position 2, the third network.
                            position -= 1031 + 2;

                            int maxSize = AppMain.fileService.currentHost.hostController.aApList.size();

                            newPage = 14;

                            // Detail codes sit 10000 above the row code, so 11035 gives 1002 after
                            // the first subtraction and 2 after this one. An out-of-range index
                            // adds no rows to the already cleared list.
                            if (position >= 10000)   // ApDetails
                            {
                                position -= 10000;

                                if (position >= 0 && position < maxSize)
                                {
                                    try
                                    {            
                                        JSONObject apInfo = (JSONObject)AppMain.fileService.currentHost.hostController.aApList.get(position);

                                        if (apInfo != null)
                                        {
                                            String text;

                                            try
                                            {
                                                text = apInfo.getString("ssid");
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                text = null;
                                            }
                                            // Each field shows "---" when it is missing,
                                            // unreadable or empty.
                                            this.addItem(8, R.string._SSID, (text == null || text.length() == 0) ? "---" : text, 0);

                                            try
                                            {
                                                text = String.valueOf(apInfo.getInt("channel"));
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                text = null;
                                            }
                                            this.addItem(7, R.string._Channel, (text == null || text.length() == 0) ? "---" : text, 0);

                                            try
                                            {
                                                text = apInfo.getString("security");
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                text = null;
                                            }
                                            this.addItem(8, R.string._Security, (text == null || text.length() == 0) ? "---" : text, 0);

                                            try
                                            {
                                                text = apInfo.getString("wifiMode");
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                text = null;
                                            }
                                            this.addItem(8, R.string._WiFiMode, (text == null || text.length() == 0) ? "---" : text, 0);

                                            try
                                            {
                                                text = String.valueOf(apInfo.getInt("signal"));
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                text = null;
                                            }
                                            this.addItem(7, R.string._Signal, (text == null || text.length() == 0) ? "---" : text, 0);

                                            newPage = 141;
                                            // fallbackCode 3 is the command that rebuilds the
                                            // network list.
                                            this.fallbackCode = 3;
                                        }
                                    }
                                    catch (IndexOutOfBoundsException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else if (position >= 0 && position < maxSize)   // ApSelected
                            {
                                // selectedRow keeps the chosen network's row (index + 2), while
                                // hostController.iApIndex keeps the index itself.
                                this.selectedRow = position;
                                AppMain.fileService.currentHost.hostController.iApIndex = this.selectedRow;
                                this.selectedRow += 2;

                                try
                                {
                                    JSONObject apInfo = (JSONObject)AppMain.fileService.currentHost.hostController.aApList.get(position);

                                    if (apInfo != null)
                                    {
                                        String security = apInfo.getString("security");

                                        if (security != null)
                                        {
                                            this.apSecurity = security;

                                            this.apSsid = apInfo.getString("ssid");
                                            this.apChannel = apInfo.getInt("channel");

                                            // An open network is sent without a password, and a
                                            // saved one with an empty string. Both submit right
                                            // away through loadPage(-2, 100), which reaches
                                            // loadInBackground's mode 14 branch with canSubmit
                                            // true.
                                            if (security.equalsIgnoreCase("NONE"))
                                            {
                                                this.newPassword = null;
                                                this.canSubmit = true;
                                                this.loadPage(-2, 100);
                                            }
                                            else
                                            {
                                                boolean saved = false;

                                                try
                                                {
                                                    saved = apInfo.getBoolean("saved");
                                                }
                                                catch (JSONException e)
                                                {
                                                    e.printStackTrace();
                                                }

                                                if (saved)
                                                {
                                                    this.newPassword = "";
                                                    this.canSubmit = true;
                                                    this.loadPage(-2, 100);
                                                }
                                                else
                                                {
                                                    // Otherwise a heading naming the SSID is shown with
                                                    // the password field at row 1, which reload checks
                                                    // for 8 characters on page 142.
                                                    String format = this.getString(R.string._InternetAccessNetworkPasswordMessage);
                                                    final String title = String.format(format, this.apSsid);

                                                    FormItem apItem = new FormItem(this, 10, title, null, 0);
                                                    apItem.rowHeight = 40;
                                                    this.items.add(apItem);

                                                    this.addItem(6, R.string._InternetAccessPasswordLengthMessage, null, 0);
                                                    this.focusedId = 1;

                                                    newPage = 142;
                                                    this.fallbackCode = 3;
                                                }
                                            }
                                        }
                                    }
                                }
                                catch (IllegalFormatException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IndexOutOfBoundsException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (NullPointerException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 15: // PowerSavingOptions
                            // Power rows 1022 to 1025 give positions 1 to 4; anything from 0 to 9
                            // is accepted.
                            position -= 1021;
                            if (position >= 0 && position < 10)
                            {
                                // The current row is recomputed as in case 7, and OK is offered
                                // only for a different row. Example: powerSaving 300 is row 2, and
                                // tapping 1024 gives 3, so canSubmit is set and loadInBackground
                                // later sends 600.
                                int selectedValue = AppMain.fileService.currentHost.powerSaving / 300;
                                if (selectedValue > 2)
                                {
                                    selectedValue = 3;
                                }
                                selectedValue++;

                                this.selectedRow = position;
                                this.canSubmit = this.selectedRow != selectedValue;
                            }

                            newPage = 15;
                            break;
                    }
                    break;
            }

            if (newPage >= -1)
            {
                // Pages -1, 0 and 1 leave pendingMode at -1.
                if (newPage >= 2)
                {
                    this.pendingMode = newPage;
                }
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

        // The resulting page index is logged through logError on every run.
        AppUtils.logError(logTag, "NewPageIndex: " + String.valueOf(this.pendingMode));
    }

}
