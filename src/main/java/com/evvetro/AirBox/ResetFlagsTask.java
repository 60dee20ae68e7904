package com.evvetro.AirBox;

/**
 * The Class ResetFlagsTask.
 */
final class ResetFlagsTask implements Runnable {

	final BackupFragment owner;


	/**
	 * Instantiates a new reset flags task.
	 *
	 * @param fragment the fragment
	 */
	ResetFlagsTask(BackupFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void run() {

		// Does nothing without a service. Otherwise it clears the backup counters and both local
		// latches, so a new backup can report again.
		if (AppMain.fileService != null) {

			AppMain.fileService.resetBackupCounters();
			owner.aborted = false;
			owner.failed = false;

		}

	}

}
