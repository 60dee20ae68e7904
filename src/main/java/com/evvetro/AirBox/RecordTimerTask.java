package com.evvetro.AirBox;

import java.util.TimerTask;

/**
 * The Class RecordTimerTask.
 */
final class RecordTimerTask extends TimerTask {

	final CaptureClickListener clickListener;


	/**
	 * Instantiates a new record timer task.
	 *
	 * @param listener the listener
	 */
	RecordTimerTask(CaptureClickListener listener) {

		this.clickListener = listener;

	}


	@Override
	public void run() {

		// Runs on the Timer thread. Only the counter changes here; the text refresh is posted to
		// the UI thread.
		this.clickListener.owner.elapsedSeconds++;
		this.clickListener.owner.activity.runOnUiThread(this.clickListener.owner.recordTimeRefresher);

	}

}
