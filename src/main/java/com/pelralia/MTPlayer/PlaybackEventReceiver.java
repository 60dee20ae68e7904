package com.pelralia.MTPlayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelralia.camera.BaseActivity;

/**
 * Receives local media-player event broadcasts and hands each one to a new PlaybackEventTask,
 * which calls the fragment's handleAction on the UI thread.
 */
final class PlaybackEventReceiver extends BroadcastReceiver{
	final BasePlayerFragment owner;
	PlaybackEventReceiver(BasePlayerFragment owner){super(); this.owner = owner;}
	@SuppressLint("NewApi")
	public final void onReceive(Context context, Intent intent){
		int nEvent;
		if(intent != null){
			if(intent.getAction().equalsIgnoreCase(BaseActivity.currentMessage + "_MEDIA_PLAYER")){
				nEvent = intent.getIntExtra("MTMediaPlayer_Event", -1);
				// Event 0 is skipped; a missing event code reads as -1 and is still dispatched.
				if(nEvent != 0){
					try	{	// Event data is read off the UI thread, then handled on it
						PlaybackEventTask	task = new PlaybackEventTask(this);
						Intent				eventData = new Intent(intent);
						// Before API 11, execute already runs tasks in parallel; later versions
						// run them serially, so the thread pool is named explicitly.
						if(Build.VERSION.SDK_INT < 11)
							task.execute(new Intent[]{eventData});
						else
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Intent[]{eventData});
					}
					catch(IllegalStateException e) {e.printStackTrace();}
				}
			}
		}
	}
}
