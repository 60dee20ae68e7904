/*
 * Shows the progress of a backup of music, photos and videos to the connected host as list rows,
 * and lets the user stop it. prepareLoad builds page -3: three counter rows, a spacer and an
 * action row, which updateStatus later edits at index 4. handleIntent takes the service's state
 * broadcasts, sets the aborted and failed latches, refreshes the counter rows through formatItem
 * and posts notifyRunnable on the UI thread. loadInBackground posts ResetFlagsTask when no backup
 * runs, and that task starts one. Back navigation, isDisplayable and page -1 post ConfirmStopTask,
 * whose dialog calls abortListener.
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

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.FormItem;
import com.pelralia.camera.PagedListFragment;
import com.pelralia.camera.ResultCallback;

import java.util.IllegalFormatException;

/**
 * The Class BackupFragment.
 */
public final class BackupFragment extends PagedListFragment {

	/**
	 * Posted after 100 ms from back navigation, isDisplayable and page -1; it shows the stop
	 * confirmation wired to abortListener.
	 */
	private final Runnable confirmStopTask = new ConfirmStopTask(this);
	/**
	 * Posted from loadInBackground only while no backup runs; it clears the counters and both
	 * latches, then starts a backup for pages -3 and -5.
	 */
	private final Runnable resetTask = new ResetFlagsTask(this);

	/**
	 * Package-visible so ConfirmStopTask can hand it to the dialog; a result of 1 shows the
	 * aborting message and calls abortBackup.
	 */
	final ResultCallback abortListener = new AbortListener(this);

	/**
	 * Latch set by state 6 so the aborted message shows once per backup. Page -5, onResume during
	 * a backup and ResetFlagsTask clear it.
	 */
	boolean aborted;
	/**
	 * Latch set by state 8 so the failure message shows once; only ResetFlagsTask clears it.
	 */
	boolean failed;


	/**
	 * Update status.
	 *
	 * @param completed the completed
	 */
	private void updateStatus(boolean completed) {

		// If page -3 has not built the rows yet, get(4) throws and is only logged, so no refresh
		// is posted either.
		try {

			FormItem item = (FormItem) items.get(4);

			if (item != null) {

				// The order sets priority: completed beats aborted, and aborted beats failed. The
				// actions -5 and -1 match the page codes that loadInBackground and prepareLoad
				// handle, and 0 leaves the row with no action.
				if (completed) {

					item.title = getString(R.string._BackupCompleted);
					item.action = 0;

				} else if (aborted) {

					item.title = getString(R.string._Backup);
					item.action = -5;

				} else if (failed) {

					item.title = getString(R.string._BackupFailed);
					item.action = 0;

				} else {

					item.title = getString(R.string._Abort);
					item.action = -1;

				}

			}

			// Posted to the UI thread because this runs from loadInBackground and from intent
			// handling.
			activity.runOnUiThread(notifyRunnable);

		} catch (IndexOutOfBoundsException e) {

			e.printStackTrace();

		}

	}


	/**
	 * Format item.
	 *
	 * @param item the item
	 * @param requiredType the required type
	 * @param titleId the title id
	 * @param done the count done
	 * @param total the count to do
	 * @param skipped the count skipped
	 */
	private void formatItem(FormItem item, int requiredType, int titleId, int done, int total, int skipped) {

		// The type being transferred shows Processing. Otherwise done >= total is Completed and
		// fewer is Aborted or Failed. With done <= 0 only the plain title shows. Example: 5 of 5
		// is Completed; 3 of 5 after an abort is Aborted.
		int requiredStatus = -1;

		// Type codes are 2 for music, 3 for photos and 4 for videos, matching what the callers
		// pass in.
		if (AppMain.fileService.backupState == requiredType) {

			requiredStatus = R.string._BackupProcessing;

		} else if (done > 0) {

			if (done >= total) {

				requiredStatus = R.string._BackupCompleted;

			} else {

				if (aborted) {

					requiredStatus = R.string._BackupAborted;

				} else {

					requiredStatus = R.string._BackupFailed;

				}

			}

		}

		// requiredStatus keeps -1 when no status applies, and real resource IDs are positive, so
		// this test picks the title form.
		if (requiredStatus > 0) {

			item.title = new StringBuilder(String.valueOf(getString(titleId))).append(": ").append(getString(requiredStatus)).toString();

		} else {

			item.title = getString(titleId);

		}

		// A failed format is only logged, and the row keeps its previous text.
		try {

			// With done=3, total=5 and skipped=1, the text reads "<TotalCount>: 3 / 5
			// (<Skipped>: 1)".
			item.text = String.format("%s: %d / %d (%s: %d)", getString(R.string._TotalCount), done, total, getString(R.string._Skipped), skipped);

		} catch (IllegalFormatException e) {

			e.printStackTrace();

		} catch (NullPointerException e) {

			e.printStackTrace();

		}

	}


	@Override
	protected void onConnectionRestored() {

		AppUtils.logSection("ConnectionOnReceive", "");

	}


	@Override
	protected void loadInBackground() {

		// Nothing is reset or started unless the service exists and is connected; super still
		// runs.
		if (AppMain.fileService != null && AppMain.fileService.isConnectedToHost()) {

			// Page -5 clears the abort latch and rewrites row 4, so the row no longer offers
			// Backup before the restart.
			if (pageCode == -5) {

				this.aborted = false;

				updateStatus(false);

			}

			// The 100 ms post goes through listView, so the task runs on the UI thread after this
			// load.
			if (!AppMain.fileService.isBackupRunning() && AppMain.fileService.browser != null) {

				this.listView.postDelayed(resetTask, 100);

			}

		}

		// The base load runs last, after the flags and the reset have been set up.
		super.loadInBackground();

	}


	@Override
	public boolean isDisplayable() {

		boolean result = false;

        // Same split as the home button: a running backup posts the stop confirmation and returns
        // true. Otherwise backupShown is cleared and false is returned.
        if (AppMain.fileService.isBackupRunning()) {

        	this.listView.postDelayed(confirmStopTask, 100);
        	result = true;

        } else {

        	AppMain.mainActivity.backupShown = false;

        }

        return result;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The base view is created for its side effects but discarded; createView builds this
		// screen with the footer font.
		super.onCreateView(inflater, container, savedInstanceState);

		return createView(inflater, AppConstants.footerFont);

	}


	@Override
	protected void handleIntent(Intent intent) {

		// Intents are ignored while no service exists.
		if (intent != null && AppMain.fileService != null) {

			// An auto-backup request with no backup running loads page -5, which loadInBackground
			// turns into a restart through ResetFlagsTask.
			if (intent.getBooleanExtra("MTFileService_AutoBackup", false) && !AppMain.fileService.isBackupRunning()) {

				loadPage(-5, 0L);

			} else {

				try {

					// States 8, 6 and 7 are handled as failure, abort and progress; states 0 to 2
					// return early. Any other state falls through to the counter refresh.
					switch (intent.getIntExtra("MTFileOperation_State", -1)) {

						case 8 :

							// The first failure reports and then breaks to refresh the counters. A
							// repeated failure returns without touching the rows.
							if (!this.failed) {

								AppUtils.postUiMessageById(activity, R.string._BackupFailed, R.string._NoRecord);
								this.failed = true;

								updateStatus(false);

								break;

							}

							return;

						case 6 :

							// Hides the aborting message that abortListener showed, reports once,
							// then returns without refreshing the counters.
							if (!this.aborted) {

								BaseActivity.instance.hideMessage();

								AppUtils.postUiMessageById(activity, R.string._BackupAborted, 0);
								this.aborted = true;

								updateStatus(false);

							}

							return;

						case 7 :

							if (!this.aborted && !this.failed) {

								// Completion needs all three extras together: AllDone true, no
								// operation name and the long extra equal to 0. A state 7 without
								// them only refreshes the counters.
								if (intent.getBooleanExtra("MTFileOperation_AllDone", false) && (intent.getStringExtra("MTFileOperation_Name") == null) && (intent.getLongExtra("MTFileOperation_LongExtra", -1L) == 0L)) {

									AppMain.fileService.finishBackup();

									updateStatus(true);

								}

							}

							break;

						case 0 :
						case 1 :
						case 2 :

							return;

					}

					// Rows 0 to 2 hold music, photos and videos in the order prepareLoad added
					// them.
					FormItem item = (FormItem) items.get(0);

					if (item != null) {

						formatItem(item, 2, R.string._Music, AppMain.fileService.musicDone, AppMain.fileService.musicTotal, AppMain.fileService.musicSkipped);

					}

					item = (FormItem) items.get(1);

					if (item != null) {

						formatItem(item, 3, R.string._Photos, AppMain.fileService.photoDone, AppMain.fileService.photoTotal, AppMain.fileService.photoSkipped);

					}

					item = (FormItem) items.get(2);

					if (item != null) {

						formatItem(item, 4, R.string._Videos, AppMain.fileService.videoDone, AppMain.fileService.videoTotal, AppMain.fileService.videoSkipped);

					}

					activity.runOnUiThread(notifyRunnable);

				} catch (IndexOutOfBoundsException e) {

					// Both catches are only logged, so a broadcast that arrives before the rows
					// exist changes nothing.
					e.printStackTrace();

				} catch (UnsupportedOperationException e) {

					e.printStackTrace();

				}

			}

		}

	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		BaseActivity.instance.setIcon(R.drawable.mt_032_arrow2_left_white);
		super.onCreateOptionsMenu(menu, inflater);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home is always reported as handled, whether it asks for confirmation or leaves the
		// screen.
		boolean result = true;

		switch (item.getItemId()) {

			case android.R.id.home :

		        // During a backup, home asks for confirmation and stays on screen. Otherwise it
		        // clears backupShown and pops one back-stack entry.
		        if (AppMain.fileService.isBackupRunning()) {

		        	this.listView.postDelayed(confirmStopTask, 100);

		        } else {

		        	AppMain.mainActivity.backupShown = false;
					BaseActivity.instance.popBackStack(1);

		        }

				break;

			default :

		        result = super.onOptionsItemSelected(item);

				break;

		}

		return result;

	}


	@Override
	protected void prepareLoad() {

		int newPageIndex = -1;

		AppUtils.logBanner("ProcessCommand", new StringBuilder("Command: ").append(String.valueOf(pageCode)).toString());

		// Each command starts with no pending mode; only a page that sets newPageIndex changes it.
		this.pendingMode = -1;

		try {

			// Only -3, codes of 10000 and up, and 1 to 10 clear the rows. Pages -1 and -5 keep
			// them, so the confirmation and a restart leave the counters on screen.
			if ((pageCode == -3) || (pageCode >= 10000) || (pageCode > 0 && pageCode <= 10)) {

				items.clear();

			}

			switch (pageCode) {

				// Builds the counter rows 0 to 2, then a section, then the Abort action row, and
				// sets pendingMode to 2.
				case -3 :

					FormItem item = new FormItem(this, 8, null, null, 0);
					formatItem(item, 2, R.string._Music, AppMain.fileService.musicDone, AppMain.fileService.musicTotal, AppMain.fileService.musicSkipped);
					items.add(item);

					item = new FormItem(this, 8, null, null, 0);
					formatItem(item, 3, R.string._Photos, AppMain.fileService.photoDone, AppMain.fileService.photoTotal, AppMain.fileService.photoSkipped);
					items.add(item);

					item = new FormItem(this, 8, null, null, 0);
					formatItem(item, 4, R.string._Videos, AppMain.fileService.videoDone, AppMain.fileService.videoTotal, AppMain.fileService.videoSkipped);
					items.add(item);

					addSpacerItem(0);

					addItem(1, R.string._Abort, null, -1);
					newPageIndex = 2;

					break;

				case -1 :

					// Page -1, the Abort row's action, posts the stop confirmation and builds
					// nothing.
					this.listView.postDelayed(confirmStopTask, 100);

					break;

			}

			// pendingMode stays -1 unless a page set newPageIndex to 2 or more.
			if (newPageIndex >= 2) {

				this.pendingMode = 2;

			}

		} catch (IndexOutOfBoundsException e) {

			e.printStackTrace();

		} catch (UnsupportedOperationException e) {

			e.printStackTrace();

		}

		// Logs the resulting mode through logError: 2 after page -3, otherwise -1.
		AppUtils.logError("ProcessCommand", "NewPageIndex: " + String.valueOf(this.pendingMode));

	}


	@Override
	public void onResume() {

		super.onResume();

		// backupShown is set on every resume and cleared whenever the screen is left with no backup
		// running.
		AppMain.mainActivity.backupShown = true;

		// Coming back to a running backup clears a stale abort latch and shows Abort again on row
		// 4.
		if (AppMain.fileService != null && AppMain.fileService.isBackupRunning()) {

			this.aborted = false;
			updateStatus(false);

		}

	}

}
