package com.evvetro.AirBox;

import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ResultCallback;

/**
 * The Class AbortListener.
 */
final class AbortListener implements ResultCallback {

	final BackupFragment owner;


	/**
	 * Instantiates a new abort listener.
	 *
	 * @param fragment the fragment
	 */
	AbortListener(BackupFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void onResult(Object value) {

		// Only result 1 acts. It shows the aborting message and asks the service to abort; the
		// outcome arrives later as state 6 in handleIntent.
		switch ((Integer) value) {

			case 1 :

				BaseActivity.instance.showMessageRes(R.string._BackupAborting);
				AppMain.fileService.abortBackup();

				break;

		}

	}

}
