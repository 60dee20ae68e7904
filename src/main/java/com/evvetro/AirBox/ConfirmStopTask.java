package com.evvetro.AirBox;

import com.pelralia.camera.AppUtils;

/**
 * The Class ConfirmStopTask.
 */
final class ConfirmStopTask implements Runnable {

	final BackupFragment owner;


	/**
	 * Instantiates a new confirm stop task.
	 *
	 * @param fragment the fragment
	 */
	ConfirmStopTask(BackupFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void run() {

        // Runs from a 100 ms post, so the dialog opens after the current call finishes. The reply
        // goes to abortListener.
        AppUtils.showConfirmById(owner.context, R.string._BackupConfirmStop, owner.abortListener);

	}

}
