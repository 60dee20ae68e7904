/*
 * Runs one FileTransfer on a background thread, then decides on the UI thread what follows it. For
 * backup transfers (operation 1) it posts catalog progress. When the transfer ends it either
 * schedules the next pending item, lists another page of the current catalog, moves to the next
 * non-empty catalog or reports the backup finished. Other operations go straight back to
 * scheduleOperations.
 */
package com.pelralia.MTFile;

import android.os.AsyncTask;

import com.pelralia.camera.AppUtils;

final class TransferTask extends AsyncTask<FileTransfer, Integer, FileTransfer> {
	private final MTFileService service;
	
	TransferTask(MTFileService receiver) {
		service = receiver;
	}
	
	@Override
	protected final FileTransfer doInBackground(FileTransfer... params) {
		FileTransfer transfer = params[0];
		
		if (transfer != null) {
			String title = null;
			String text = null;
			int stage = 0;
			int total = 0;

			transfer.runOperation();
			
			if (transfer.operation == 1) {
				switch (service.backupState) {
					case 4: {
						// The done counter is read before it is incremented, so the first item
						// shows stage 0 of total.
						stage = service.videoDone++;
						total = service.videoTotal;
						title = "_Videos";
						
						break;
					}
					
					case 3: {
						stage = service.photoDone++;
						total = service.photoTotal;
						title = "_Photos";
						
						break;
					}
					
					case 2: {
						stage = service.musicDone++;
						total = service.musicTotal;
						title = "_Music";
						
						break;
					}
				}
				
				// No notification when the total is 0 or backupState matched no case, which would
				// leave title null.
				if (total > 0) {
					text = "<b>" + AppUtils.getStringByName(service.activity, title) + ":</b> ";
					title = AppUtils.getStringByName(service.activity, "_BackupProcessing");
					service.showNotification(AppUtils.getStringByName(service.activity, "AppName"),
											 text + title,
					                         stage,
					                         total,
					                         service.largeIcon);
				}
			}
			
			return transfer;
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(FileTransfer result) {
		int total = 0;
		int n = 0;
		int i = 0;
		boolean b = false;
		FileTransfer transfer = result;
		
		// State 2 waits on the overwrite dialog, whose answer reschedules operations, so nothing
		// more is done here.
		if (transfer.state == 2)
			return;
		
		if (transfer.operation == 1) {
			if (transfer.state == 8) {
				// A backup transfer ending in state 8 adds one to the current catalog's skipped
				// counter.
				switch (service.backupState) {
					case 2: {
						service.musicSkipped++;
						
						break;
					}
					
					case 3: {
						service.photoSkipped++;
						
						break;
					}
					
					case 4: {
						service.videoSkipped++;
						
						break;
					}
				}
			}
			
			service.removeFinishedOperations();
			
			b = false;
			
			// Only transfers in state 0 count as pending. If one is left, it is scheduled and
			// nothing new is listed.
			for (FileTransfer op : service.operations) {
				if (op.operation == 1 &&
				    op.state == 0) {
					b = true;
					break;
				}
			}
			
			//-- another backup transfer is still pending
			if (b) {
				service.scheduleOperations();
				return;
			}
			
			try {
				// pendingItems is emptied before it is refilled by listAssets.
				service.pendingItems.clear();
				b = service.isBackupRunning();
				
				// When isBackupRunning is false the catalog is done. Move to the next non-empty
				// catalog in order 2, 3, 4, or to -1 when none remain.
				if (!b) {
					switch (service.backupState) {
						case 2: {
							if (service.photoTotal > 0)
								service.backupState = 3;
							else
							if (service.videoTotal > 0)
								service.backupState = 4;
							else
								service.backupState = -1;
										
							break;
						}
							
						case 3: {
							if (service.videoTotal > 0)
								service.backupState = 4;
							else
								service.backupState = -1;
								
							break;
						}
							
						case 4: {
							service.backupState = -1;
								
							break;
						}
					}
					
					if (service.backupState < 0) {
						MTFileService.notifyOperationStatus(service,
								                          7,
								                          null,
								                          0,
								                          true);
						
						// Reads completed only if every catalog's done count reached its total,
						// otherwise aborted.
						service.showNotification(AppUtils.getStringByName(service.activity, "AppName"),
								 				 AppUtils.getStringByName(service.activity,
								 						 (service.musicDone >= service.musicTotal &&
								 						  service.photoDone >= service.photoTotal &&
								 						  service.videoDone >= service.videoTotal ? "_BackupCompleted" : "_BackupAborted")),
								 				 -1, 0, service.largeIcon);
						n = 0;
						b = false;
					}
					else {
						// The next catalog is listed from offset 0 into the just-cleared
						// pendingItems.
						n = service.browser.listAssets(service.backupState, 0, service.pendingItems);
						b = true;
					}
				}
				else {
					// While the catalog is still running, listing resumes at its done counter,
					// e.g. after 20 photos listAssets starts at 20. A negative counter or an
					// unknown catalog lists nothing.
					switch (service.backupState) {
						case 2: {
							b = (service.musicDone >= 0);
							i = service.musicDone;
							
							break;
						}
						
						case 3: {
							b = (service.photoDone >= 0);
							i = service.photoDone;
							
							break;
						}
						
						case 4: {
							b = (service.videoDone >= 0);
							i = service.videoDone;
							
							break;
						}
						
						default: {
							b = false;
							
							break;
						}
					}
					
					if (b) {
						n = service.browser.listAssets(service.backupState, i, service.pendingItems);
						b = true;
					}
				}
			}
			catch (UnsupportedOperationException e) {
				// The backup chain stops here, and only scheduleOperations runs.
				e.printStackTrace();
				b = false;
			}
		}
		
		// b is true only when a new page was listed. n starts as the count listAssets saw, and
		// entries not added to pendingItems go to the skipped count, e.g. 50 seen and 47 added
		// adds 3.
		if (b) {
			total = service.pendingItems.size();
			
			// An empty page ends the backup with status 7 and the last flag true, the same report
			// as when no catalog remains.
			if (total > 0) {
				n -= total;
				
				if (n > 0) {
					switch (service.backupState) {
						case 2: {
							service.musicSkipped += n;
							
							break;
						}
						
						case 3: {
							service.photoSkipped += n;
							
							break;
						}
						
						case 4: {
							service.videoSkipped += n;
							
							break;
						}
					}
				}				
				
				service.startOperations(service.browser, service.currentHost.fileIO,
						                service.pendingItems, 1, service.skipRefresh);
			}
			else
			if (transfer.operation == 1)
				MTFileService.notifyOperationStatus(service,
                                                  7,
                                                  null,
                                                  0,
                                                  true);
		}
		else
			service.scheduleOperations();
	}
}
