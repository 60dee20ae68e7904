/*
 * Drives one MediaPlayer and reports to the UI with numbered events sent by LocalBroadcastManager
 * under BaseActivity.currentMessage plus "_MEDIA_PLAYER". open resets the player and prepares a
 * source asynchronously. start plays it, runs PositionTimerTask every 1000 ms and holds a Wi-Fi
 * lock. stop resets the player and calls savePositions, which cancels the timer, drops the lock
 * and stores the resume position. Up to ten positions live in an ArrayMap that the constructor
 * loads from SharedPreferences, and each listener object gets this instance.
 */
package com.pelralia.MTPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.ArrayMap;
import android.view.SurfaceHolder;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

import java.io.IOException;
import java.util.Timer;

final public class VideoPlayer{
	MediaPlayer			mediaPlayer;
	String				videoPath;
	/**
	 * position is in milliseconds, as seekTo takes it; open zeroes duration, and savePositions
	 * stores nothing while duration is 0.
	 */
	int		position,
			bufferPercent,
			duration,
			videoWidth,
			videoHeight,
			retryCount;
	boolean 			bufferingDisabled,
						stopped;

	/**
	 * Maps a video path to its resume position; ArrayMap orders entries by key hash, so
	 * removeAt(0) drops the entry whose key has the smallest hash.
	 */
	ArrayMap<String, Integer>	resumePositions;
	private Timer			progressTimer;
	private Intent			broadcastIntent;
	private WifiManager.WifiLock wifiLock;
	private Context			context;

	private final MediaPlayer.OnBufferingUpdateListener	bufferingListener	= new BufferingListener(this);
	private final MediaPlayer.OnCompletionListener		completionListener	= new MediaCompletionListener(this);
	private final MediaPlayer.OnErrorListener			errorListener		= new MediaErrorListener(this);
	private final MediaPlayer.OnInfoListener			infoListener		= new MediaInfoListener(this);
	private final MediaPlayer.OnPreparedListener		preparedListener	= new MediaPreparedListener(this);
	private final MediaPlayer.OnSeekCompleteListener	seekCompleteListener= new MediaSeekListener(this);
	private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener	= new MediaVideoSizeListener(this);

	public VideoPlayer(Context context){
		SharedPreferences	prefs;
		int					i, time;
		String				id, sPath;

		this.context = context;
		broadcastIntent = new Intent(BaseActivity.currentMessage + "_MEDIA_PLAYER");

		mediaPlayer = new MediaPlayer();
		if(mediaPlayer == null)
			return;

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnInfoListener(infoListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

		resumePositions = new ArrayMap<String, Integer>();
		// The prefs file is named after the package; keys MTMediaPlayer_VideoLogPath and
		// MTMediaPlayer_VideoLogTime with suffixes 0 to 9 hold the pairs savePositions writes.
		prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		if(prefs != null)
		{	for(i = 0; i < 10; i++)
			{	id = String.valueOf(i);
				sPath = prefs.getString("MTMediaPlayer_VideoLogPath" + id, null);
				if(sPath != null)
				{	time = prefs.getInt("MTMediaPlayer_VideoLogTime" + id, 0);
					// Slots without a path, or with a time of 0 or less, are skipped.
					if(time > 0)
						resumePositions.put(sPath, time);
				}
			}
		}
	}

	/**
	 * Releases any held lock first, so at most one is held; true then takes a new WIFI_MODE_FULL
	 * lock tagged with the package name.
	 */
	private void updateWifiLock(boolean bLock)
	{	if(context != null)
		{	if(wifiLock != null){wifiLock.release(); wifiLock = null;}
			if(bLock)
			{	WifiManager manager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(manager != null)
				{	wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, context.getPackageName());
					if(wifiLock != null)
						wifiLock.acquire();
				}
			}
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so it is dropped and start creates a fresh one.
	 */
	void cancelTimer()
	{	if(progressTimer != null)
		{	progressTimer.cancel();
			progressTimer = null;
		}
	}

	private boolean isActivelyPlaying()
	{	boolean bPlaying = false;
		try	{	bPlaying = !stopped && mediaPlayer.isPlaying();	}
		catch(IllegalStateException e) {e.printStackTrace();}
		return bPlaying;
	}
	/**
	 * Stores nothing unless duration is positive and videoPath is non-empty; the timer and Wi-Fi
	 * lock are released either way.
	 */
	final void savePositions()
	{	cancelTimer();
		updateWifiLock(false);
		// Example: path A is saved at 5000 ms. Stopping A at 0 removes it, and stopping at 12000
		// overwrites it. A new path with ten entries already stored first evicts index 0.
		if(duration > 0 && videoPath != null && videoPath.length() > 0)
		{	if(resumePositions.containsKey(videoPath))
			{	if(position == 0)
					resumePositions.remove(videoPath);
			}
			else if(resumePositions.size() >= 10)
				resumePositions.removeAt(0);
			if(position > 0)
				resumePositions.put(videoPath, position);

			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if(prefs != null)
			{	SharedPreferences.Editor editor = prefs.edit();
				if(editor != null)
				{	int count = resumePositions.size(), i;
					for(i = 0; i < count; i++)
					{	String id = String.valueOf(i);
						editor.putString("MTMediaPlayer_VideoLogPath" + id, resumePositions.keyAt(i));
						editor.putInt("MTMediaPlayer_VideoLogTime" + id, resumePositions.valueAt(i));
					}
					// Slots past the map's end are cleared, so a removed entry is not read back.
					for(; i < 10; i++)
						editor.remove("MTMediaPlayer_VideoLogPath" + String.valueOf(i));
					editor.commit();
				}
			}
		}
	}
	/**
	 * position is set even when the seek throws, so savePositions stores the requested time.
	 */
	public final void seekTo(int time)
	{	position = time;
		try	{mediaPlayer.seekTo(position);}
		catch(IllegalStateException e) {e.printStackTrace();}
		AppUtils.logSection("SeekTo", "PlaybackTime: " + String.valueOf(time));
	}
	/**
	 * One Intent is reused, with its three extras overwritten on every call; each broadcast sends a
	 * copy, as delivery comes later and an event sent meanwhile must not overwrite this one. The
	 * position timer's thread and the UI thread both send, one at a time.
	 */
	final synchronized void sendEvent(int nEvent, int nInt1, int nInt2)
	{	if(broadcastIntent != null)
		{	broadcastIntent.putExtra("MTMediaPlayer_Event", nEvent);
			broadcastIntent.putExtra("MTMediaPlayer_Int1", nInt1);
			broadcastIntent.putExtra("MTMediaPlayer_Int2", nInt2);
			LocalBroadcastManager sender = LocalBroadcastManager.getInstance(context);
			if(sender != null)
				sender.sendBroadcast(new Intent(broadcastIntent));
		}
	}

	/**
	 * A null or empty path skips loading and calls start on the current source, applying only the
	 * new display and looping. Otherwise the player is reset, given the path and prepared
	 * asynchronously, with time held in position. Any exception returns false and broadcasts event
	 * 19.
	 */
	public final boolean open(String path, int time, boolean repeat, SurfaceHolder display){
		boolean	result;
		result = true;
		retryCount = 0;
		try	{	if(display == null)
				{	mediaPlayer.setDisplay(null);
					mediaPlayer.setScreenOnWhilePlaying(false);
				}
				else
				{	mediaPlayer.setDisplay(display);
					mediaPlayer.setScreenOnWhilePlaying(true);
				}
				if(path == null || path.length() <= 0)
					start();
				else
				{	videoPath = path;
					position = time;
					duration = 0;
					mediaPlayer.reset();
					mediaPlayer.setDataSource(videoPath);
					mediaPlayer.prepareAsync();
				}

				mediaPlayer.setLooping(repeat);
			}
        catch(IllegalArgumentException e){result = false; e.printStackTrace();}
		catch(IllegalStateException e){result = false;e.printStackTrace();}
		catch(IOException e){result = false; e.printStackTrace();}
		if(!result)
			sendEvent(19, 0, 0);
		return result;
	}

	/**
	 * stop saves the position before the player is released and mediaPlayer is set to null.
	 */
	public final void release(){
		cancelTimer();
		if(mediaPlayer != null){
			try	{stop(); mediaPlayer.release();	mediaPlayer = null;}
			catch(IllegalStateException e) {e.printStackTrace();}
		}
	}
	/**
	 * Does nothing while playing. Otherwise it starts playback, swaps in a timer running
	 * PositionTimerTask after 1 ms and then every 1000 ms, and takes the Wi-Fi lock.
	 */
	public final void start(){
		boolean playing = isActivelyPlaying();
		try	{	if(!playing){
					mediaPlayer.start();
					cancelTimer();
					progressTimer = new Timer();
					if(progressTimer != null){
						try	{progressTimer.schedule(new PositionTimerTask(this), 1, 1000);}
						catch(IllegalArgumentException e){e.printStackTrace();}
						catch(IllegalStateException e){e.printStackTrace();}
					}
					updateWifiLock(true);
				}
			}
		catch(IllegalStateException e) {e.printStackTrace();}
	}
	/**
	 * Clears bufferingDisabled and resets the player to idle, so the next open needs a non-empty
	 * path before start can play.
	 */
	public final void stop(){
		bufferingDisabled = false;
		if(mediaPlayer.isPlaying()){
			try	{mediaPlayer.stop();}
			catch(IllegalStateException e){e.printStackTrace();}
		}
		try	{mediaPlayer.reset();}
		catch(IllegalStateException e){e.printStackTrace();}
		savePositions();
		AppUtils.logSection("Stop", "UserPause: " + String.valueOf(false));
	}
}
