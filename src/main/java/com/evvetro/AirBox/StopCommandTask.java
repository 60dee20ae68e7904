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

		owner.loadInBackground();
		// Command -4 is issued only after loadInBackground returns.
		owner.loadPage(-4, 0);

	}

}
