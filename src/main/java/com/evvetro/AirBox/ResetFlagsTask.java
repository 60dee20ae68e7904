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
		// latches, so a new backup can report again, and starts that backup: the screen's first
		// page (-3, opened by a confirmed Backup or by auto backup) and page -5 (Backup again)
		// come here only while none runs.
		if (AppMain.fileService != null) {

			AppMain.fileService.resetBackupCounters();
			owner.aborted = false;
			owner.failed = false;

			if (owner.pageCode == -3 || owner.pageCode == -5)
				AppMain.fileService.startBackup();

		}

	}

}
