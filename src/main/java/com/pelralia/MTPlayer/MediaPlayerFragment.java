/*
 * Builds a media page on top of BasePlayerFragment: a time row with elapsed label, seek bar and
 * duration label, a volume row, and a surface container behind the controls. Playback runs through
 * a VideoPlayer engine attached by setPlaybackEngine. handleAction receives numbered engine events
 * and drives updateProgress, updatePlayer and the move to the next item. showPauseButton and
 * showPlayButton resume, reopen, pause or stop that engine. When a saved position over one second
 * exists, startPlayback first shows a continue dialog, and PreparedCallbackListener opens the
 * media with the answer.
 */
package com.pelralia.MTPlayer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ResultCallback;

import java.io.IOException;

public final class MediaPlayerFragment extends BasePlayerFragment {
	protected TextView timeLabel;
	protected SeekBar seekBar;
	protected TextView durationLabel;
	protected ImageView volumeIcon;
	protected SeekBar volumeSeekBar;
	/**
	 * Drawable ids read from the fragment arguments in onCreateView; updateVolume shows the off
	 * icon at volume 0.
	 */
	protected int speakerOffIconId;
	protected int speakerOnIconId;
	
	private FrameLayout surfaceContainer;
	private final SurfaceHolder.Callback surfaceCallback = new SurfaceCallback( this );
	
	/**
	 * Set by setPlaybackEngine and cleared in onDestroy; startPlayback, showPauseButton,
	 * showPlayButton and applyRepeatMode do nothing while it is null.
	 */
	VideoPlayer playbackEngine;
	
	/**
	 * Set by setPlaybackEngine; the next startPlayback call clears it, and only that call may
	 * offer resuming, provided it has a surface holder.
	 */
	private boolean pendingStart;
	
	/**
	 * currentMedia, currentPosition and surfaceHolder are saved while the continue dialog is open
	 * and read back by PreparedCallbackListener.
	 */
	String currentMedia;
	int currentPosition;
	SurfaceHolder surfaceHolder;
	
	/**
	 * Last known music stream volume; VolumeClickListener toggles it between 0 and the volume
	 * bar's secondary progress.
	 */
	int volumeLevel;
	
	private final ResultCallback preparedCallback = new PreparedCallbackListener( this );
	
	private final View.OnClickListener timeToggleListener = new TimeToggleListener( this );
	private final View.OnClickListener volumeClickListener = new VolumeClickListener( this );
	private final SeekBar.OnSeekBarChangeListener progressListener = new PlaybackSeekListener( this );
	private final SeekBar.OnSeekBarChangeListener volumeProgressListener = new VolumeSeekListener( this );
	
	/**
	 * Pattern passed to AppUtils.formatMillis; updateProgress picks HH:mm:ss for durations over
	 * one hour, else mm:ss.
	 */
	String timeFormat;
	private String emptyTimeText;
	
	/**
	 * Set from event 23 and used by updatePlayer to scale the surface container.
	 */
	private int videoWidth;
	private int videoHeight;
	
	/**
	 * While true, updateProgress ignores every call except forced ones from updateSeekPosition.
	 */
	boolean progressLocked;
	
	/**
	 * Redraws the time row. Passing -1 for duration, position or secondaryProgress leaves that
	 * part unchanged. A duration of 0 shows placeholder text and disables seeking. Example: a
	 * duration of 4,000,000 ms is over 3,600,000, so the format becomes HH:mm:ss.
	 */
	private void updateProgress( int duration, int position, int secondaryProgress, boolean forceUpdate ) {
		if (( forceUpdate || !progressLocked ) && isReady() ) {
			if ( duration >= 0 ) {
				seekBar.setMax( duration );
				if ( duration > 3600000 ) {
					timeFormat = "HH:mm:ss";
					emptyTimeText = "--:--:--";
				} else {
					timeFormat = "mm:ss";
					emptyTimeText = "--:--";
				}
				if ( duration > 0 ) {
					durationLabel.setText( AppUtils.formatMillis( duration, timeFormat, null ) );
					seekBar.setEnabled( true );
				} else {
					timeLabel.setText( emptyTimeText );
					durationLabel.setText( emptyTimeText );
					seekBar.setEnabled( false );
				}
			}
			// Reads the max back so that calls passing -1 for duration still use the last duration
			// set.
			int maxProgress = seekBar.getMax();
			if ( maxProgress > 0 ) {
				if ( position >= 0 ) {
					timeLabel.setText( AppUtils.formatMillis( position, timeFormat, null ) );
					seekBar.setProgress( position );
					if ( durationLabel.isSelected() ) {
						// A selected duration label shows the remaining time. For example, max
						// 300000 and position 120000 give 180000, formatted with a leading minus.
						durationLabel.setText( AppUtils.formatMillis( maxProgress - position, "-" + timeFormat, null ) );
					}
				}
				if ( secondaryProgress >= 0 ) {
					// secondaryProgress is a percentage of the max; 50 on a max of 300000 gives
					// 150000.
					seekBar.setSecondaryProgress( ( maxProgress * secondaryProgress ) / 100 );
				}
			} else {
				// With no duration known, both bars are cleared.
				seekBar.setProgress( 0 );
				seekBar.setSecondaryProgress( 0 );
			}
		}
	}
	
	// Shows the given position even while progress updates are locked
	void updateSeekPosition( int position ) {
		updateProgress( -1, position, -1, true );
	}
	
	/**
	 * With a null manager it reads the current music volume itself. With a manager passed in, it
	 * trusts volumeLevel as already set by the caller.
	 */
	void updateVolume( AudioManager audioManager ) {
		if ( context != null && isReady() ) {
			if ( audioManager == null ) {
				audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
				volumeLevel = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			}
			if ( audioManager != null ) {
				volumeIcon.setImageResource( volumeLevel > 0 ? speakerOnIconId : speakerOffIconId );
				volumeSeekBar.setProgress( volumeLevel );
				// The secondary progress keeps the last nonzero level, so VolumeClickListener can
				// restore it when unmuting.
				if ( volumeLevel > 0 ) {
					volumeSeekBar.setSecondaryProgress( volumeLevel );
				}
			}
		}
	}
	
	/**
	 * Opens the current item's url in the engine from the seek bar's position, looping when
	 * repeatMode is 2. On the first call after setPlaybackEngine that has a surface, a saved
	 * position over 1000 ms shows the continue dialog instead, and opening is left to
	 * PreparedCallbackListener.
	 */
	void startPlayback( SurfaceHolder surfaceHolder ) {
		if ( playbackEngine != null ) {
			try {
				// An index past the end of items is caught below and only logged.
				Integer mediaId = (Integer)items.get( currentIndex );
				if ( mediaId != null ) {
					String mediaPath = listener.getUrl( mediaId.intValue() );
					if ( mediaPath != null ) {
						boolean paused = false;
						if ( pendingStart ) {
							pendingStart = false;
							if ( surfaceHolder != null ) {
								VideoPlayer engine = playbackEngine;
								Integer savedPosition;
								int startPosition;
								if ( engine.resumePositions != null && ( savedPosition = engine.resumePositions.get( mediaPath ) ) != null ) {
									startPosition = savedPosition;
								} else {
									startPosition = 0;
								}
								// Positions of one second or less count as a fresh start and skip
								// the dialog.
								if ( startPosition > 1000 ) {
									paused = true;
									currentMedia = mediaPath;
									currentPosition = startPosition;
									this.surfaceHolder = surfaceHolder;
									AppUtils.postUiDialog( activity, AppUtils.getStringByName( context, "_ContinuePlayingMedia" ), null, null, null, null, preparedCallback );
								}
							}
						}
						if ( !paused ) {
							playbackEngine.open( mediaPath, seekBar.getProgress(), repeatMode == 2, surfaceHolder );
						}
						AppUtils.logSection( "Prepare", mediaPath );
					}
				}
			} catch ( IndexOutOfBoundsException error ) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * showPlayButton(false) stops the engine first. Then, if playing or auto-playing, playback
	 * restarts; otherwise the progress row is reset. Clearing isActive here means auto-play
	 * happens once.
	 */
	@Override
	protected final void updateControls() {
		super.updateControls();
		showPlayButton( false );
		AppUtils.logSection( "UpdatePage", "Playing.: " + String.valueOf( isPlaying ) + "\n* AutoPlay: " + String.valueOf( isActive ) );
		if ( isPlaying || isActive ) {
			isActive = false;
			showPauseButton();
		} else {
			updateProgress( titleSource == null ? 0 : titleSource.getId(), 0, 0, false );
		}
	}
	
	/**
	 * Sizes the surface container. Before Honeycomb it takes the screen size. Otherwise
	 * playbackState 0 fits the video inside the screen without upscaling, and any other state
	 * fills the screen. Example: a 1280x720 video on a 1920x1080 screen gives both scales 1.5;
	 * state 0 caps this at 1.0 for 1280x720, and other states give 1920x1080.
	 */
	@Override
	protected final void updatePlayer() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)surfaceContainer.getLayoutParams();
		if ( params != null ) {
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				params.height = BaseActivity.instance.screenHeight;
				params.width = BaseActivity.instance.screenWidth;
			} else {
				float scaleY = (float)BaseActivity.instance.screenHeight / (float)videoHeight;
				float scaleX = (float)BaseActivity.instance.screenWidth / (float)videoWidth;
				float outScale;
				if ( playbackState == 0 ) {
					outScale = scaleY > scaleX ? scaleX : scaleY;
					if ( outScale > 1.0f ) {
						outScale = 1.0f;
					}
				} else {
					outScale = scaleY < scaleX ? scaleX : scaleY;
				}
				params.height = (int)( videoHeight * outScale );
				params.width = (int)( videoWidth * outScale );
			}
			surfaceContainer.requestLayout();
		}
	}
	
	/**
	 * After a user pause (bufferingDisabled), it resumes the same engine, reopening the source if
	 * the info listener marked it stopped. For playerType 3 it builds a fresh SurfaceView whose
	 * surfaceCreated calls startPlayback. Otherwise it opens the media with no surface.
	 */
	@Override
	protected final void showPauseButton() {
		if ( playbackEngine != null && listener != null ) {
			if ( playbackEngine.bufferingDisabled ) {
				VideoPlayer engine = playbackEngine;
				engine.bufferingDisabled = false;
				boolean started;
				try {
					if ( engine.stopped ) {
						// Reopen the source slightly ahead of the last position
						engine.position += 1000;
						engine.stop();
						engine.mediaPlayer.setDataSource( engine.videoPath );
						engine.mediaPlayer.prepareAsync();
					} else {
						engine.start();
					}
					started = true;
				} catch ( IllegalArgumentException error ) {
					error.printStackTrace();
					started = false;
				} catch ( IllegalStateException error ) {
					error.printStackTrace();
					started = false;
				} catch ( IOException error ) {
					error.printStackTrace();
					started = false;
				}
				if ( !started ) {
					// A failed restart is reported as event 19 with the position and duration, the
					// same shape MediaErrorListener sends.
					engine.sendEvent( 19, engine.position, engine.duration );
				}
				AppUtils.logSection( "Play", "PlaybackTime: " + String.valueOf( engine.position ) + "\n* " + engine.videoPath );
			} else if ( playerType == 3 ) {
				surfaceContainer.removeAllViews();
				SurfaceView surfaceView = new SurfaceView( context );
				// -1 and -1 are MATCH_PARENT for width and height.
				surfaceContainer.addView( surfaceView, -1, -1 );
				surfaceView.getHolder().addCallback( surfaceCallback );
			} else {
				startPlayback( null );
			}
			super.showPauseButton();
		}
	}
	
	@Override
	protected final void applyRepeatMode() {
		if ( playbackEngine != null ) {
			// repeatMode 2 loops the current item inside the media player itself.
			playbackEngine.mediaPlayer.setLooping( repeatMode == 2 );
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedState ) {
		FrameLayout pageContainer = (FrameLayout)super.onCreateView( inflater, container, savedState );
		if ( activity != null ) {
			// Hardware volume keys then change the music stream, which updateVolume reads.
			activity.setVolumeControlStream( AudioManager.STREAM_MUSIC );
		}
		isActive = true;
		isLoading = true;
		int panelPadding;
		timeFormat = "HH:mm:ss";
		emptyTimeText = "--:--:--";
		Bundle args = getArguments();
		if ( args != null ) {
			nextIconId = args.getInt( "MT_Player_NextID", AppUtils.getResourceId( context, "mt_032_next_white", "drawable" ) );
			previousIconId = args.getInt( "MT_Player_PreviousID", AppUtils.getResourceId( context, "mt_032_previous_white", "drawable" ) );
			speakerOffIconId = args.getInt( "MTPlayerMedia_SpeakerOffID", AppUtils.getResourceId( context, "mt_032_speaker_off_white", "drawable" ) );
			speakerOnIconId = args.getInt( "MTPlayerMedia_SpeakerOnID", AppUtils.getResourceId( context, "mt_032_speaker_on_white", "drawable" ) );
			nextButton.setImageResource( nextIconId );
			previousButton.setImageResource( previousIconId );
		}
		shareButton.setVisibility( View.INVISIBLE );
		panelPadding = (int)( BaseActivity.instance.density * 10 );
		LinearLayout labelRow = new LinearLayout( context );
		labelRow.setPadding( panelPadding, 0, panelPadding, panelPadding );
		topPanel.addView( labelRow, -1, -2 );
		timeLabel = new TextView( context );
		timeLabel.setGravity( Gravity.CENTER );
		timeLabel.setPadding( 0, 0, panelPadding, 0 );
		timeLabel.setShadowLayer( BaseActivity.instance.density, 0.0f, BaseActivity.instance.density, 0xFF000000 );
		timeLabel.setTextColor( 0xFFFFFFFF );
		timeLabel.setTextSize( 14.0f );
		timeLabel.setTypeface( Typeface.SANS_SERIF, Typeface.NORMAL );
		labelRow.addView( timeLabel, -2, -1 );
		seekBar = new SeekBar( context );
		seekBar.setMax( 100 );
		seekBar.setOnSeekBarChangeListener( progressListener );
		seekBar.setProgress( 0 );
		seekBar.getProgressDrawable().setColorFilter( 0xFFFFFFFF, PorterDuff.Mode.SRC_IN );
		seekBar.setSecondaryProgress( 0 );
		labelRow.addView( seekBar, new LinearLayout.LayoutParams( -2, -2, 1 ) );
		durationLabel = new TextView( context );
		durationLabel.setGravity( Gravity.CENTER );
		durationLabel.setOnClickListener( timeToggleListener );
		durationLabel.setPadding( panelPadding, 0, 0, 0 );
		durationLabel.setShadowLayer( BaseActivity.instance.density, 0.0f, BaseActivity.instance.density, 0xFF000000 );
		durationLabel.setTextColor( 0xFFFFFFFF );
		durationLabel.setTextSize( 14.0f );
		durationLabel.setTypeface( Typeface.SANS_SERIF, Typeface.NORMAL );
		labelRow.addView( durationLabel, -2, -1 );
		int rowHeight = (int)( BaseActivity.instance.density * 50 );
		int iconWidth = (int)( BaseActivity.instance.density * 64 );
		LinearLayout volumeRow = new LinearLayout( context );
		bottomPanel.addView( volumeRow, -1, -2 );
		volumeIcon = new ImageView( context );
		volumeIcon.setImageResource( speakerOnIconId );
		volumeIcon.setOnClickListener( volumeClickListener );
		volumeIcon.setScaleType( ImageView.ScaleType.CENTER );
		volumeRow.addView( volumeIcon, iconWidth, rowHeight );
		volumeSeekBar = new SeekBar( context );
		volumeSeekBar.setMax( 100 );
		volumeSeekBar.setOnSeekBarChangeListener( volumeProgressListener );
		volumeSeekBar.getProgressDrawable().setColorFilter( 0xFFFFFFFF, PorterDuff.Mode.SRC_IN );
		LinearLayout.LayoutParams volumeParams = new LinearLayout.LayoutParams( -2, -2, 1.0f );
		volumeParams.gravity = Gravity.CENTER;
		volumeRow.addView( volumeSeekBar, volumeParams );
		AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
		if ( audioManager != null ) {
			// The volume bar's range becomes the stream's own steps, so its progress can be passed
			// directly to setStreamVolume.
			volumeSeekBar.setMax( audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ) );
		}
		surfaceContainer = new FrameLayout( context );
		// Index 0 puts the surface behind the controls.
		pageContainer.addView( surfaceContainer, 0, new FrameLayout.LayoutParams( -2, -2, Gravity.CENTER ) );
		return pageContainer;
	}
	
	@Override
	protected final void handleAction( int action, int extra1, int extra2 ) {
		switch ( action ) {
			case 10: // position changed
				updateProgress( -1, extra1, -1, false );
				break;
			case 11: // volume changed
				fadeControls( true );
				updateVolume( null );
				break;
			case 17: // buffering
				updateProgress( -1, extra1, extra2, false );
				break;
			case 18: { // playback finished
				int nextItem;
				showPlayButton( false );
				// playerType 3 never moves on. Other types move to the next index, or stop and
				// post PlayerHideRunnable after 1000 ms when there is none.
				if ( playerType == 3 ) {
					nextItem = -1;
				} else {
					nextItem = getNextIndex();
				}
				if ( nextItem < 0 ) {
					isPlaying = false;
					fadeControls( true );
					viewPager.postDelayed( new PlayerHideRunnable( this ), 1000L );
				} else {
					viewPager.setCurrentItem( nextItem );
				}
				break;
			}
			case 22: // seek finished
				break;
			case 23: // video size changed
				videoWidth = extra1;
				videoHeight = extra2;
				updatePlayer();
				break;
			case 21: // prepared
				// Event 21 sends position then duration, so the two arguments swap here to match
				// updateProgress(duration, position).
				updateProgress( extra2, extra1, -1, false );
				if ( playbackEngine != null ) {
					playbackEngine.start();
				}
				if ( playerType == 3 ) {
					if ( titleSource != null ) {
						titleSource.setVisibility( View.INVISIBLE );
					}
				}
				break;
			case 19: // failed
				// Only a failure reporting zero position and zero duration reloads the item, and
				// only while playing and ready.
				if ( isPlaying && isReady() && extra1 == 0 && extra2 == 0 ) {
					loadCurrentItem();
				}
				break;
			case 20: // info
				// extra2 is the stopped flag from MediaInfoListener: 0 hides the loading message.
				if ( extra2 == 0 ) {
					BaseActivity.instance.hideMessage();
				}
				else {
					BaseActivity.instance.showLocalizedMessage( "_Loading" );
				}
				break;
			default:
				super.handleAction( action, extra1, extra2 );
				break;
		}
	}
	
	/**
	 * Attaches an engine and sets pendingStart, so the next startPlayback may offer resuming.
	 */
	public final void setPlaybackEngine( VideoPlayer engine ) {
		playbackEngine = engine;
		isPlaying = false;
		pendingStart = true;
	}
	
	@Override
	protected final void showPlayButton( boolean userPause ) {
		if ( playbackEngine != null ) {
			if ( userPause ) {
				VideoPlayer engine = playbackEngine;
				engine.bufferingDisabled = true;
				// MediaPlayer.pause throws IllegalStateException in states that cannot pause; the
				// error is logged and the timer is still cancelled.
				try {
					engine.mediaPlayer.pause();
				} catch ( IllegalStateException error ) {
					error.printStackTrace();
				}
				engine.cancelTimer();
				AppUtils.logSection( "Pause", "UserPause: " + String.valueOf( true ) );
			} else {
				playbackEngine.stop();
				updateProgress( -1, 0, -1, false );
			}
		}
		super.showPlayButton( userPause );
	}
	
	@Override
	public final void onResume() {
		// playerType 1 hides the screen button and surface and sets hideDelayMs to 0; other types
		// show them and set 5000. Both are set before super.onResume runs.
		if ( playerType == 1 ) {
			screenButton.setVisibility( View.INVISIBLE );
			surfaceContainer.setVisibility( View.INVISIBLE );
			hideDelayMs = 0;
		} else {
			screenButton.setVisibility( View.VISIBLE );
			surfaceContainer.setVisibility( View.VISIBLE );
			hideDelayMs = 5000;
		}
		super.onResume();
		AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
		if ( audioManager != null ) {
			// The media button receiver is registered while the page is resumed; onPause
			// unregisters the same component.
			audioManager.registerMediaButtonEventReceiver( new ComponentName( context.getPackageName(), MTPlayerMediaButtonReceiver.class.getName() ) );
		}
		updateVolume( null );
	}

	@Override
	public final void onPause() {
		AudioManager audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
		if ( audioManager != null ) {
			audioManager.unregisterMediaButtonEventReceiver( new ComponentName( context.getPackageName(), MTPlayerMediaButtonReceiver.class.getName() ) );
		}
		super.onPause();
	}
	
	@Override
	public final void onDestroy() {
		// Clears the engine and the saved dialog state before the base teardown.
		currentMedia = null;
		currentPosition = 0;
		surfaceHolder = null;
		playbackEngine = null;
		super.onDestroy();
	}
}
