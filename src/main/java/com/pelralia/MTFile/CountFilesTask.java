/*
 * Starts a backup on a background thread. It counts the items in each media catalog and picks the
 * first non-empty one. It then fills service.pendingItems with that catalog's entries and hands
 * them to service.startOperations as operation 1. The totals and backupState it sets are read
 * later by TransferTask to report progress and move on to the next catalog. A processing message
 * is shown before the work and hidden after it, both on the UI thread.
 */
package com.pelralia.MTFile;

import android.os.AsyncTask;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

final class CountFilesTask extends AsyncTask<Object, Integer, Object> {
	private final MTFileService service;
	
	CountFilesTask(MTFileService receiver) {
		service = receiver;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// Nothing is counted unless the host's fileIO reports ready. In that case the task just
		// ends and onPostExecute hides the message.
		if (service.currentHost != null &&
			service.currentHost.fileIO != null &&
			service.currentHost.fileIO.IsReady(true, null)) {
			
			//-- catalogs: 2 = music, 3 = photos, 4 = videos
			service.musicTotal = (int)service.browser.GetFileCount(null, 2);
			service.photoTotal = (int)service.browser.GetFileCount(null, 3);
			service.videoTotal = (int)service.browser.GetFileCount(null, 4);
			// Catalogs are tried in order 2, 3, 4, and the first nonzero count picks backupState.
			// -1 means nothing to back up.
			service.backupState = -1;
			
			if (service.musicTotal > 0)
				service.backupState = 2;
			else
			if (service.photoTotal > 0)
				service.backupState = 3;
			else
			if (service.videoTotal > 0)
				service.backupState = 4;
			
			if (service.backupState < 0) {
				// No catalog has items, so the status callback gets code 8 with its last flag true
				// and no transfers start.
				MTFileService.notifyOperationStatus(service,
						                          8,
						                          null,
						                          0,
						                          true);
			}
			else {
				int count = 0;
				int actual = 0;
				
				count = service.browser.listAssets(service.backupState,
                                                  0,
                                                  service.pendingItems);
				// listAssets returns how many entries it saw. Entries not added to pendingItems go
				// into the catalog's counter, e.g. 12 seen with 10 added records 2.
				actual = (count - service.pendingItems.size());
				
				if (actual > 0) {
					switch (service.backupState) {
						case 2: {
							service.musicSkipped = actual;
							
							break;
						}
						
						case 3: {
							service.photoSkipped = actual;
							
							break;
						}
							
						case 4: {
							service.videoSkipped = actual;
							
							break;
						}
					}
				}
				
				// pendingItems holds only the chosen catalog's entries, listed from offset 0.
				service.startOperations(service.browser, service.currentHost.fileIO,
						                service.pendingItems,
                                        1,
						                service.skipRefresh);
			}
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		BaseActivity.instance.hideMessage();
	}
	
	@Override
	protected final void onPreExecute() {
		BaseActivity.instance.showTextMessage(AppUtils.getStringByName(service.activity, "_Processing"));
	}
}
