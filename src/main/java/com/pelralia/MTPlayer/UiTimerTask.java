/*
 * Timer task that reposts the fragment's fadeOutRunnable from the Timer's own thread to the UI
 * thread.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.BaseActivity;

import java.util.TimerTask;

final class UiTimerTask extends TimerTask{
	final BasePlayerFragment owner;
	UiTimerTask(BasePlayerFragment owner){super();this.owner = owner;}
	public final void run(){
		BaseActivity.instance.runOnUiThread(owner.fadeOutRunnable);
	}
}
