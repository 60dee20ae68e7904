package com.evvetro.AirBox;

import com.pelralia.camera.BaseActivity;

/**
 * The Class CheckStateTask.
 */
final class CheckStateTask implements Runnable {

	final DeviceSettingsFragment owner;


	/**
	 * Instantiates a new check state task.
	 *
	 * @param fragment the fragment
	 */
	CheckStateTask(DeviceSettingsFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void run() {

		// Does nothing once the fragment is detached, since this task can run after the screen is
		// gone.
		if (owner.isAdded()) {

			// Legacy models only reset the service state, mode 2 leaves the screen, and everything
			// else reloads storage and then sends -3.
			if (owner.isLegacyModel) {

				AppMain.fileService.probeHost(AppMain.fileService.currentHost);

			} else if (owner.mode == 2) {

				BaseActivity.instance.popBackStack(1);

			} else {

				owner.resetLoadState();
				owner.loadPage(-3, 0);

			}

		}

	}

}
