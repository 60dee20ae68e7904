package com.evvetro.AirBox;

/**
 * The Class StopCommandTask.
 */
final class StopCommandTask implements Runnable {

	final DeviceSettingsFragment owner;


	/**
	 * Instantiates a new stop command task.
	 *
	 * @param fragment the fragment
	 */
	StopCommandTask(DeviceSettingsFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void run() {

		// Drops any other retry still queued, then command -4 opens the login page.
		owner.stopCommand();
		owner.loadPage(-4, 0);

	}

}
