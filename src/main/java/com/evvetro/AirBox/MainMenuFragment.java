/*
 * Builds the main menu screen: a two-tab header choosing local (My Device) or remote (Cloud Drive)
 * entries, a list of menu rows and a status bar for the file service connection. loadInBackground
 * fills three lists (local entries, remote entries and footer actions) from the connection state,
 * and refreshMenu copies local or remote entries plus an extra row and the footer into the
 * adapter's items. onItemSelected turns each row's code into a file list, dialog, scanner or
 * screen. The listener and runnable helpers are kept as fields and call back into this fragment's
 * package-visible fields.
 */
package com.evvetro.AirBox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ListFragment;
import com.pelralia.camera.PageItem;
import com.pelralia.camera.ResultCallback;
import com.pelralia.scan.QrScanFragment;

import java.util.ArrayList;
import java.util.List;

public final class MainMenuFragment extends ListFragment {

	/**
	 * Code of the last row that was acted on; onItemSelected compares it with 22 so a null
	 * selection does not reopen Connections.
	 */
	private int currentMode;

	/**
	 * Local entries, codes 1 to 6; package-visible because both dialog listeners index it
	 * directly.
	 */
	List primaryMenuItems;

	/**
	 * Remote entries, chosen in loadInBackground by connection and guest state.
	 */
	private List secondaryMenuItems;

	/**
	 * Action rows placed after the extra row in refreshMenu.
	 */
	private List footerMenuItems;

	/**
	 * Set in onCreateView; TabClickListener restyles both tabs and uses their ids as activity
	 * states.
	 */
	TextView myDeviceTab;

	TextView cloudDriveTab;

	private TextView statusText;

	private AnimationDrawable batteryAnimation;

	private ArrayAdapter localFilesAdapter;

	/**
	 * Filled from a scanned QR message, shown in the connect dialog and used for the Wi-Fi join;
	 * emptied before each scan.
	 */
	String deviceName;

	String devicePassword;

	/**
	 * Each helper holds this fragment and reads or calls its members when triggered.
	 */
	final ResultCallback backupConfirmListener = new BackupConfirmListener(this);

	final ResultCallback connectConfirmListener = new ConnectConfirmListener(this);

	private final ResultCallback deviceMessageListener = new DeviceMessageListener(this);

	private final View.OnClickListener tabClickListener = new TabClickListener(this);

	private final DialogInterface.OnClickListener menuDialogClickListener = new MenuDialogClickListener(this);

	private final DialogInterface.OnClickListener localFilesDialogClickListener = new LocalFilesDialogClickListener(this);

	private final Runnable backupConfirmRunnable = new BackupConfirmRunnable(this);

	final Runnable connectRunnable = new ConnectWifiRunnable(this);

	/**
	 * Does nothing until onCreateView has made the adapter. State 1 copies the local entries, any
	 * other state the remote ones, then one extra row and the footer. For example, connected as a
	 * non-guest in state 2: eight remote rows, one extra row and three footer rows, twelve in all.
	 */
	final void refreshMenu() {

		if (adapter != null) {
			try {
				items.clear();
				BaseActivity.isPhone();
				if (AppMain.mainActivity.getState() == 1) {
					items.addAll(primaryMenuItems);
				} else {
					items.addAll(secondaryMenuItems);
				}
				items.add(new PageItem(this, null, 1, 0));
				items.addAll(footerMenuItems);
			} catch (final ClassCastException e) {
				e.printStackTrace();
			} catch (final IllegalArgumentException e) {
				e.printStackTrace();
			} catch (final UnsupportedOperationException e) {
				e.printStackTrace();
			}
			// The Local Files dialog adapter wraps primaryMenuItems directly, so it is refreshed
			// too.
			adapter.notifyDataSetChanged();
			if (localFilesAdapter != null)
				localFilesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onConnectionRestored() {

		// A full reload runs only when the service exists, is not mid-connect and no other app is
		// on top. Otherwise showListRunnable only re-shows the list, and only if its view is visible.
		if (AppMain.fileService != null && !AppMain.fileService.isOpening()
				&& !AppUtils.isAnotherAppOnTop(context)) {
			reloadRequested = true;
			BaseActivity.rootLayout.postDelayed(loadRunnable, 100L);
		} else
			if (getView() != null && getView().getVisibility() == View.VISIBLE)
				activity.runOnUiThread(showListRunnable);
			
	}

	/**
	 * Clears all three lists first, so repeated loads never duplicate rows. The remote section
	 * depends on the connection. Not connected gives one placeholder plus the Wi-Fi QR scan and
	 * Connections. isGuestLogin gives only Public Files plus Connections. Otherwise it shows
	 * the full remote list and Local Files, plus Backup, Settings and Connections.
	 */
	@Override
	protected final void loadInBackground() {

		try {
			primaryMenuItems.clear();
			secondaryMenuItems.clear();
			footerMenuItems.clear();
			// Codes 1 to 6 map in onItemSelected to file list types with isLocal set.
			primaryMenuItems.add(new PageItem(this, context, R.string._AllFiles, R.drawable.menu_all_files, 1));
			primaryMenuItems.add(new PageItem(this, context, R.string._Music, R.drawable.menu_music, 2));
			primaryMenuItems.add(new PageItem(this, context, R.string._Photos, R.drawable.menu_photos, 3));
			primaryMenuItems.add(new PageItem(this, context, R.string._Videos, R.drawable.menu_videos, 4));
			primaryMenuItems.add(new PageItem(this, context, R.string._Documents, R.drawable.menu_documents, 5));
			primaryMenuItems
					.add(new PageItem(this, context, R.string._DownloadedFiles, R.drawable.menu_downloads, 6));
			// A null file service is treated like a disconnected one.
			if (AppMain.fileService == null || !AppMain.fileService.isConnectedToHost()) {
				secondaryMenuItems.add(new PageItem(this, null, 0, 0));
				footerMenuItems.add(new PageItem(this, context, R.string._WiFiNetwork, R.drawable.menu_wifi, 25));
				footerMenuItems.add(new PageItem(this, context, R.string._Connections, R.drawable.menu_connections, 22));
			} else if (AppMain.isGuestLogin()) {
				secondaryMenuItems.add(new PageItem(this, context, R.string._PublicFiles, R.drawable.menu_all_files, 16));
				footerMenuItems.add(new PageItem(this, context, R.string._Connections, R.drawable.menu_connections, 22));
			} else {
				secondaryMenuItems.add(new PageItem(this, context, R.string._AllFiles, R.drawable.menu_all_files, 11));
				secondaryMenuItems.add(new PageItem(this, context, R.string._Music, R.drawable.menu_music, 12));
				secondaryMenuItems.add(new PageItem(this, context, R.string._Photos, R.drawable.menu_photos, 13));
				secondaryMenuItems.add(new PageItem(this, context, R.string._Videos, R.drawable.menu_videos, 14));
				secondaryMenuItems.add(new PageItem(this, context, R.string._Documents, R.drawable.menu_documents, 15));
				secondaryMenuItems.add(new PageItem(this, context, R.string._UploadedFiles, R.drawable.menu_uploads, 17));
				secondaryMenuItems.add(new PageItem(this, context, R.string._PublicFiles, R.drawable.menu_all_files, 16));
				secondaryMenuItems.add(new PageItem(this, context, R.string._LocalFiles, R.drawable.menu_local_files, 23));
				footerMenuItems.add(new PageItem(this, context, R.string._Backup, R.drawable.menu_backup, 21));
				footerMenuItems.add(new PageItem(this, context, R.string._Settings, R.drawable.menu_settings, 26));
				footerMenuItems.add(new PageItem(this, context, R.string._Connections, R.drawable.menu_connections, 22));
			}
		} catch (final ClassCastException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final UnsupportedOperationException e) {
			e.printStackTrace();
		}
		// Reset even when a list call threw, so onOptionsItemSelected acts on menu items again.
		listCleared = false;
	}

	/**
	 * Refreshes the rows, then sets the status bar and tab title. Connected shows the host name
	 * with a red ball and the service's status text when offline, or a green ball and Connected
	 * otherwise; not connected shows Cloud Drive and a silver ball. With no file service the
	 * status bar and title stay as they were.
	 */
	@Override
	protected final void showList() {

		refreshMenu();
		String title = null;
		int icon;
		if (AppMain.fileService != null) {
			String statusStr = AppMain.fileService.getStatusText();
			if (AppMain.fileService.isConnectedToHost()) {
				title = AppMain.fileService.currentHost.name;
				if (AppMain.fileService.isOffline())
					icon = R.drawable.mt_016_ball_red;
				else {
					statusStr = getString(R.string._Connected);
					icon = R.drawable.mt_016_ball_green;
				}
			} else {
				title = getString(R.string._CloudDrive);
				icon = R.drawable.mt_016_ball_silver;
			}
			statusText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			statusText.setText(statusStr);
			batteryAnimation.stop();
		}
		if (title != null)
			cloudDriveTab.setText(title);
		BaseActivity.isPhone();
		// With a current path, onItemSelected(null) opens Connections unless that is already the
		// current mode; otherwise the rows are only redrawn.
		if (AppMain.mainActivity.hasCurrentPath())
			onItemSelected(null);
		else
			notifyDataChanged();
		AppMain.mainActivity.setHidden(true);
		super.showList();

		// While the service is working but not attached to a host, shows Connecting during
		// isOpening and Processing otherwise.
		if (AppMain.fileService != null && AppMain.fileService.isWorking()) {
			if (!AppMain.fileService.isConnectedToHost()) {
				BaseActivity.instance.showMessageRes(AppMain.fileService.isOpening() ? R.string._Connecting
						: R.string._Processing);
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstance) {

		super.onCreateView(inflater, group, savedInstance);
		// Both adapters are made once and survive view rebuilds; each wraps a list this fragment
		// keeps filling.
		if (adapter == null)
			adapter = new MenuAdapter(this, context, (List) items);
		// The Local Files dialog lists primaryMenuItems itself, row for row, as its click listener
		// reads them.
		if (localFilesAdapter == null)
			localFilesAdapter = new ArrayAdapter(context, android.R.layout.select_dialog_item, primaryMenuItems);

		final LinearLayout root = (LinearLayout) createView(inflater, 0, 0xFFE0E0E0, 0,
				LinearLayout.LayoutParams.MATCH_PARENT, 0xFFE8E8E8, true, null);
		BaseActivity.isPhone();
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
				listView.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.setMargins(emptyViewPaddingV, emptyViewPaddingV, emptyViewPaddingV,
					emptyViewPaddingV);
			listView.requestLayout();
		}
			
		final LinearLayout tabLayout = new LinearLayout(context);
		tabLayout.setBackgroundColor(0xFFE0E0E0);
		// The tab strip is 50 dp tall, e.g. 150 pixels at density 3.0, and goes at index 0 so it
		// sits above the list.
		root.addView(tabLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (50.0F * BaseActivity.instance.density)));
		cloudDriveTab = new TextView(context);
		cloudDriveTab.setGravity(Gravity.CENTER);
		// Tab ids double as activity states: TabClickListener passes the clicked id to setState.
		cloudDriveTab.setId(2);
		cloudDriveTab.setOnClickListener(tabClickListener);
		cloudDriveTab.setText(R.string._CloudDrive);
		tabLayout.addView(cloudDriveTab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		myDeviceTab = new TextView(context);
		myDeviceTab.setGravity(Gravity.CENTER);
		myDeviceTab.setId(1);
		myDeviceTab.setOnClickListener(tabClickListener);
		myDeviceTab.setText(R.string._MyDevice);
		tabLayout.addView(myDeviceTab, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
		// Clicking the tab for the current state styles both tabs and rebuilds the rows through
		// refreshMenu.
		if (AppMain.mainActivity.getState() == 1)
			myDeviceTab.performClick();
		else
			cloudDriveTab.performClick();
		statusText = new TextView(context);
		statusText.setBackgroundColor(Color.DKGRAY);
		statusText.setCompoundDrawablePadding(emptyViewPaddingH);
		statusText.setGravity(Gravity.CENTER_VERTICAL);
		statusText.setMinHeight(((int) (30.0F * BaseActivity.instance.density)));
		statusText.setPadding(emptyViewPaddingH, 0, emptyViewPaddingH, 0);
		statusText.setShadowLayer(BaseActivity.instance.density, 0.0F, BaseActivity.instance.density, Color.BLACK);
		statusText.setTextColor(Color.WHITE);
		statusText.setTextSize(14F);
		statusText.setTypeface(AppConstants.monoFont, Typeface.NORMAL);
		root.addView(statusText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// A host connection is requested only while started is false and no host is connected.
		if (AppMain.fileService != null && !started && !AppMain.fileService.isConnectedToHost())
			AppMain.fileService.connectHost(-1, false, 0);
		if (BaseActivity.instance.isBusy()) {
			BaseActivity.instance.clearBusy();
			BaseActivity.instance.moveTaskToBack(true);
		}
		return root;
	}

	@Override
	protected final void handleIntent(Intent intent) {

		// The auto-backup extra opens the backup screen directly, with no confirmation dialog.
		if (intent != null && intent.getBooleanExtra("MTFileService_AutoBackup", false))
			AppMain.mainActivity.showBackup();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Id 1 is handled in onOptionsItemSelected, where it opens the camera.
		addMenuItem(menu, 1, R.drawable.mt_032_camera_white);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Codes that set listType open a FileListFragment carrying that type and the local flag; 22,
	 * and 26 when connected, open their own fragments; 21, 23 and 25 show a dialog or scanner. For
	 * example, code 13 gives list type 3 with isLocal false. Codes without a case leave
	 * currentMode unchanged.
	 */
	@Override
	protected final void onItemSelected(Object o) {

		ListFragment fragment = null;
		boolean isLocal = false;
		boolean isChanged = true;
		int listType = -1;
		int itemCode;
		// A null item stands for Connections, and becomes -1, matching no case, when Connections
		// is already current.
		if (o == null) {
			AppMain.selectCloudDrive();
			itemCode = 22;
			if (itemCode == currentMode)
				itemCode = -1;
		} else
			itemCode = ((PageItem) o).code;
		switch (itemCode) {
		case 1: // [ALL FILES]
		{
			listType = 0;
			isLocal = true;
			break;
		}

		case 2: // [MUSIC]
		{
			listType = 2;
			isLocal = true;
			break;
		}

		case 3: // [PHOTOS]
		{
			listType = 3;
			isLocal = true;
			break;
		}

		case 4: // [VIDEOS]
		{
			listType = 4;
			isLocal = true;
			break;
		}

		case 5: // [DOCUMENTS]
		{
			listType = 1;
			isLocal = true;
			break;
		}

		// Downloaded files use list type 13 like the remote uploads entry; isLocal tells them
		// apart.
		case 6: {
			listType = 13;
			isLocal = true;
			break;
		}

		case 11: // [ALL FILES], not local
		{
			listType = 0;
			break;
		}

		case 12: // [MUSIC], not local
		{
			listType = 2;
			break;
		}

		case 13: // [PHOTOS], not local
		{
			listType = 3;
			break;
		}

		case 14: // [VIDEOS], not local
		{
			listType = 4;
			break;
		}

		case 15: // [DOCUMENTS], not local
		{
			listType = 1;
			break;
		}

		case 16: {
			listType = 12;
			break;
		}

		case 17: {
			listType = 13;
			break;
		}

		// Backup asks for confirmation only when connected; the dialog is posted 100 ms later on
		// the list view.
		case 21: {
			if (AppMain.fileService != null && AppMain.fileService.isConnectedToHost()) {
				listView.postDelayed(backupConfirmRunnable, 100L);
			}
			break;
		}

		case 22: // [CONNECTIONS]
		{
			fragment = new HostListFragment();
			break;
		}

		case 23: // [LOCAL FILES]
		{
			final String title = getString(R.string._LocalFiles);
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				if (title != null)
					builder.setTitle(title);
				// The dialog lists primaryMenuItems and its listener reads the clicked index from
				// the same list, so the two stay in step.
				builder.setAdapter(localFilesAdapter, localFilesDialogClickListener);
				builder.show();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case 24: {
			break;
		}

		case 25: {
			final QrScanFragment scanFragment = new QrScanFragment();
			// Scan results go to deviceMessageListener, which sets the name and password; both are
			// emptied first so values from an earlier scan are not kept.
			scanFragment.setCallback("beep_twice", deviceMessageListener);
			deviceName = devicePassword = "";
			BaseActivity.instance.replaceFragmentWithAnim(scanFragment, 3);
			break;
		}

		case 26: // [DEVICE SETTINGS]
		{
			AppMain.selectCloudDrive();
			if (AppMain.fileService.isConnectedToHost()) {
				fragment = new DeviceSettingsFragment();
			}
			break;
		}

		case 27: {
			break;
		}

		case 28: {
			break;
		}

		default:
			isChanged = false;
			break;
		}
		if (isChanged) {
			// The code is recorded even for actions that open no fragment, such as 21 or 25.
			currentMode = itemCode;
			// A listType of -1 means the case chose no file list.
			if (listType >= 0) {
				fragment = new FileListFragment();
				final Bundle bundle = new Bundle();
				bundle.putInt("FileList_MediaListFlag", 0);
				bundle.putInt("FileList_Type", listType);
				bundle.putBoolean("FileList_IsLocal", isLocal);
				fragment.setArguments(bundle);
			}
			if (fragment != null) {
				AppMain.mainActivity.setHidden(false);
				BaseActivity.instance.replaceFragmentWithAnim(fragment, 0);
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = true;
		// While listCleared is true, every item is reported handled without acting;
		// loadInBackground clears the flag.
		if (!listCleared)
			switch (item.getItemId()) {
			case 1: // [ADD]
			{
				AppMain.mainActivity.openCamera();
				break;
			}

			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
			}
		return isHandled;
	}

	@Override
	public final void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		retained = false;

		{
			// The three lists are created here, before onCreateView and loadInBackground use them.
			final float density = BaseActivity.instance.density;
			BaseActivity.isPhone();
			// 50 dp, e.g. 100 pixels at density 2.0; MenuAdapter uses it as the normal row height.
			emptyViewHeight = (int) (density * 50.0F);
			primaryMenuItems = new ArrayList();
			secondaryMenuItems = new ArrayList();
			footerMenuItems = new ArrayList();
			batteryAnimation = new AnimationDrawable();
			// Loops two frames, 500 ms each, a full cycle every second.
			batteryAnimation.setOneShot(false);
			batteryAnimation.addFrame(getResources().getDrawable(R.drawable.mt_024_battery_0_red), 500);
			batteryAnimation.addFrame(getResources().getDrawable(R.drawable.mt_024_battery_0_gray), 500);
		}
	}

	@Override
	public final void onResume() {

		super.onResume();
		startLoad(true);
	}
}
