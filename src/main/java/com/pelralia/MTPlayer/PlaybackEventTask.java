package com.pelralia.MTPlayer;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * AsyncTask that copies the event code and two integer extras from the first Intent on a worker
 * thread, then passes them to the fragment's handleAction in onPostExecute on the UI thread; a
 * missing extra becomes -1.
 */
final class PlaybackEventTask extends AsyncTask{
	final PlaybackEventReceiver receiver;
	private int eventType;
	private int extra1;
	private int extra2;
	PlaybackEventTask(PlaybackEventReceiver receiver){super(); this.receiver = receiver;}
	protected final Object doInBackground(Object... params){
		Intent[]	intents = (Intent[])params;
		eventType = intents[0].getIntExtra("MTMediaPlayer_Event", -1);
		extra1 = intents[0].getIntExtra("MTMediaPlayer_Int1", -1);
		extra2 = intents[0].getIntExtra("MTMediaPlayer_Int2", -1);
		return null;
	}
	protected final void onPostExecute(Object result){
		receiver.owner.handleAction(eventType, extra1, extra2);
	}
}
