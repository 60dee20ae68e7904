package com.pelralia.MTPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

/**
 * Turns hardware media-key presses and volume-change broadcasts into numbered player events. It
 * rebroadcasts them locally under BaseActivity.currentMessage plus "_MEDIA_PLAYER", the action
 * PlaybackEventReceiver accepts. Actions and keys it does not map produce no broadcast.
 */
public class MTPlayerMediaButtonReceiver extends BroadcastReceiver
{	@Override
	public void onReceive(Context context, Intent intent)
	{	AppUtils.logBanner("onReceive", "");

		if(context != null && intent != null)
		{	// Event codes understood by the media player broadcast receiver
			int nEvent = 0;
			switch(intent.getAction())
			{	case Intent.ACTION_MEDIA_BUTTON:
					KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					if(event == null)
						break;
					int action = event.getAction();
					// Only ACTION_DOWN counts, so a press and its release send one event, not two.
					if(action != KeyEvent.ACTION_DOWN)
						break;
					// Worked mapping: KEYCODE_MEDIA_NEXT gives event 2 and PLAY_PAUSE gives 5; an
					// unlisted key leaves nEvent at 0.
					switch(event.getKeyCode())
					{	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							nEvent = 6;
							break;

						case KeyEvent.KEYCODE_MEDIA_NEXT:
							nEvent = 2;
							break;

						case KeyEvent.KEYCODE_MEDIA_STOP:
							nEvent = 8;
							break;

						case KeyEvent.KEYCODE_MEDIA_PAUSE:
							nEvent = 3;
							break;

						case KeyEvent.KEYCODE_MEDIA_PLAY:
							nEvent = 4;
							break;

						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							nEvent = 5;
							break;

						case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
							nEvent = 1;
							break;

						case KeyEvent.KEYCODE_MEDIA_REWIND:
							nEvent = 7;
							break;

					}
					break;

				case "android.media.VOLUME_CHANGED_ACTION":
					nEvent = 11;
					break;
			}
			// Zero means nothing was mapped; for these events both integer extras are always sent
			// as 0.
			if(nEvent > 0)
			{	Intent mediaEvent = new Intent(BaseActivity.currentMessage + "_MEDIA_PLAYER");
				mediaEvent.putExtra("MTMediaPlayer_Event", nEvent);
				mediaEvent.putExtra("MTMediaPlayer_Int1", 0);
				mediaEvent.putExtra("MTMediaPlayer_Int2", 0);
				// LocalBroadcastManager keeps the event inside this app's process.
				LocalBroadcastManager sender = LocalBroadcastManager.getInstance(context);
				if(sender != null)
					sender.sendBroadcast(mediaEvent);
			}
		}
		AppUtils.logError("onReceive", "Action: " + intent.getAction());
	}
}
