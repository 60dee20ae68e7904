package com.evvetro.AirBox;

import com.pelralia.camera.ResultCallback;

/**
 * The result must be an Integer; only 1 opens the backup screen.
 */
final class BackupConfirmListener implements ResultCallback {

	final MainMenuFragment owner;

	BackupConfirmListener(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void onResult(Object result) {

		int confirmResult = (Integer) result;
		if (confirmResult == 1)
			AppMain.mainActivity.showBackup();
		return;
	}
}
