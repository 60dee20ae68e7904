/*
 * Shows the backup confirmation dialog with the fragment's context and sends the answer to its
 * shared backupConfirmListener.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.AppUtils;

final class BackupConfirmRunnable implements Runnable {

	final MainMenuFragment owner;

	BackupConfirmRunnable(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void run() {

		AppUtils.showConfirmById(owner.context, R.string._ConfirmBackup, owner.backupConfirmListener);
	}
}
