/*
 * Runs on the Timer thread, so it hands the fragment's timeoutRunnable to the UI thread, where
 * views may be touched.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.BaseActivity;

import java.util.TimerTask;

// Fires after the configured delay
final class SleepTimerTask extends TimerTask {
	final SleepTimerFragment owner;
	
	SleepTimerTask( SleepTimerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		BaseActivity.instance.runOnUiThread( owner.timeoutRunnable );
	}
}
