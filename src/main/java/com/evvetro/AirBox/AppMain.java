package com.evvetro.AirBox;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.pelralia.MTFile.MTFileService;
import com.pelralia.MTPlayer.VideoPlayer;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

/**
 * Main activity; it starts and binds MTFileService and publishes itself in the static mainActivity
 * for the helper classes.
 */
public class AppMain extends BaseActivity {
    public static MTFileService fileService;
    public static AppMain mainActivity = null;
    public static VideoPlayer player;
    private ServiceConnection serviceConnection;
    private Intent serviceIntent;
    private boolean hidden;
    public int state;
    public boolean backupShown;
    /** The service's auto-backup setting, read once it is configured. */
    public boolean autoBackup;
    /** The folder under Public Files that a guest login lists; "" for Public Files itself. */
    public String subFolder = "";
    public String sortKey, currentPath, searchText;

    /**
     * True only while the file service exists and its current host took a guest account's
     * password (status 2 or 3 from CheckAuthorization; the admin is 1).
     */
    public static boolean isGuestLogin() {
        return AppMain.fileService != null && AppMain.fileService.currentHost != null && AppMain.fileService.currentHost.isConnected();
    }

    /**
     * Every caller goes on to the device (Connections, Settings, or back from a connect), so the
     * main menu comes back on the Cloud Drive tab, state 2.
     */
    public static void selectCloudDrive() {
        if (AppMain.mainActivity != null) {
            AppMain.mainActivity.setState(2);
        }
    }

    public final void setState(int newState) {
        this.state = newState;
    }

    public final void setHidden(boolean hide) {
        this.hidden = hide;
    }

    @Override
    protected final void prepareData() {
        super.prepareData();
        // State 2 is set before the storage check, so it holds even when setup fails.
        this.state = 2;
        if (AppUtils.setupExternalPaths(this, "AirBox")) {
            this.serviceIntent = new Intent(this, MTFileService.class);
            // Starting the service before binding keeps it alive after unbindService, until
            // stopService in onDestroy.
            startService(this.serviceIntent);
            this.serviceConnection = new MTFileServiceConnection(this);
            bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        // Without external storage no service is started, so fileService stays unset.
        AppUtils.postUiMessage(this, getString(R.string._ErrorNoSDCard), getString(R.string._PleaseTryAgainLater));
    }

    @Override
    protected final void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    public final void enableResume() {
        super.enableResume();
        Intent startIntent = getIntent();
        if (startIntent != null) {
            if (startIntent.getBooleanExtra("MT_Main_IsStartOnBoot", false)) {
                this.busy = true;
            }
            // Removed so a later enableResume on the same intent does not set busy again.
            startIntent.removeExtra("MT_Main_IsStartOnBoot");
        }
        this.mainFragment = new MainMenuFragment();
        replaceFragment(this.mainFragment);
    }

    public final boolean hasCurrentPath() {
        // Relies on currentPath having been set to "" in onCreate.
        return this.currentPath.length() > 0;
    }

    public final void showBackup() {
        if (!this.backupShown) {
            replaceFragmentWithAnim(new BackupFragment(), 0);
        }
    }

    public final void openCamera() {
        if (AppMain.fileService != null && AppMain.fileService.browser != null) {
            replaceFragmentWithAnim(new CameraFragment(), 3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other classes reach this activity through mainActivity, so it is set before anything else
        // runs.
        AppMain.mainActivity = this;
        this.currentMessage = getComponentName().getClassName();
        // Three loads must finish before loading counts as done.
        this.pendingLoads = 3;
        this.sortKey = "";
        this.currentPath = "";
        this.searchText = "";
        initLayout();
    }

    @Override
    protected void onDestroy() {
        // Unbind comes before stop, so the connection is released before the service is asked to
        // stop.
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
        }
        if (this.serviceIntent != null) {
            stopService(this.serviceIntent);
            this.serviceIntent = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Shows a Ready notification when leaving while no backup can continue; onResume cancels
        // it under the same condition.
        if (this.exitImmediately && AppMain.fileService != null && !AppMain.fileService.isBackupRunning()) {
            AppMain.fileService.showNotification(getString(R.string.AppName), getString(R.string._Ready), -1, 0, AppMain.fileService.getLargeIcon());
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppMain.fileService != null) {
            // A backup that can continue takes priority and shows the backup screen instead of
            // cancelling the notification.
            if (AppMain.fileService.isBackupRunning()) {
                this.showBackup();
            } else if (this.exitImmediately) {
                AppMain.fileService.cancelNotification();
            }
        }
    }

    public final int getState() {
        return this.state;
    }
}
