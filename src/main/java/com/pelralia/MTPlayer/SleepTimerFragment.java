/*
 * Adds a 1-to-60 slider to the player page. While playing, showPauseButton schedules a
 * SleepTimerTask after minutes * 1000 ms. That task posts AutoAdvanceRunnable to the UI thread,
 * which moves to the next item or stops. showPlayButton and onPause cancel the pending timer, and
 * each new schedule first cancels the previous one.
 */
package com.pelralia.MTPlayer;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelralia.camera.BaseActivity;

import java.util.Timer;

public final class SleepTimerFragment extends BasePlayerFragment {
	protected SeekBar seekBar;
	protected TextView minutesLabel;
	
	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SleepSeekBarListener( this );
	final Runnable timeoutRunnable = new AutoAdvanceRunnable( this );
	
	/**
	 * Slider value from 1 to 60; the delay is minutes * 1000 ms, so 5 gives 5000 ms.
	 */
	int minutes;
	
	/**
	 * The pending timer, if any; cancelTimer cancels it and sets it to null.
	 */
	private Timer timer;
	
	private void cancelTimer() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	protected final void updateControls() {
		super.updateControls();
		// While playing, the countdown is re-armed through showPauseButton.
		if ( isPlaying ) {
			showPauseButton();
		}
	}
	
	@Override
	protected final void updatePlayer() {
		// playbackState 0 centres each photo without scaling, and other states crop it to fill.
		// This is applied to the first child of every page the pager currently holds.
		ImageView.ScaleType scaleType = playbackState == 0 ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_CROP;
		int childCount = viewPager.getChildCount();
		for ( int i = 0; i < childCount; i++ ) {
			FrameLayout container = (FrameLayout)viewPager.getChildAt( i );
			if ( container != null ) {
				ImageView photoView = (ImageView)container.getChildAt( 0 );
				if ( photoView != null ) {
					photoView.setScaleType( scaleType );
				}
			}
		}
	}
	
	@Override
	protected final void showPauseButton() {
		if ( isReady() ) {
			// The old timer is cancelled first, so repeated calls do not leave two timers running.
			cancelTimer();
			timer = new Timer();
			if ( timer != null ) {
				try {
					timer.schedule( new SleepTimerTask( this ), minutes * 1000 );
				} catch ( IllegalArgumentException error ) {
					error.printStackTrace();
				} catch ( IllegalStateException error ) {
					error.printStackTrace();
				}
			}
		}
		super.showPauseButton();
	}
	
	@SuppressLint("NewApi")
	@Override
	public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedState ) {
		FrameLayout pageContainer = (FrameLayout)super.onCreateView( inflater, container, savedState );
		minutes = 5;
		int panelPadding = (int)( BaseActivity.instance.density * 10 );
		LinearLayout sliderRow = new LinearLayout( context );
		sliderRow.setPadding( panelPadding, 0, panelPadding, 0 );
		bottomPanel.addView( sliderRow, -1, -2 );
		minutesLabel = new TextView( context );
		minutesLabel.setGravity( Gravity.CENTER );
		minutesLabel.setShadowLayer( BaseActivity.instance.density, 0.0f, BaseActivity.instance.density, 0xFF000000 );
		minutesLabel.setText( String.valueOf( minutes ) );
		minutesLabel.setTextColor( 0xFFFFFFFF );
		minutesLabel.setTextSize( 16.0f );
		minutesLabel.setTypeface( Typeface.SANS_SERIF, Typeface.NORMAL );
		sliderRow.addView( minutesLabel, (int)( BaseActivity.instance.density * 64 ), (int)( BaseActivity.instance.density * 50 ) );
		seekBar = new SeekBar( context );
		// A max of 59 with progress + 1 gives 1 to 60 minutes; progress minutes - 1 shows the
		// default of 5.
		seekBar.setMax( 59 );
		seekBar.setOnSeekBarChangeListener( seekBarListener );
		seekBar.setProgress( minutes - 1 );
		seekBar.getProgressDrawable().setColorFilter( 0xFFFFFFFF, PorterDuff.Mode.SRC_IN );
		LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams( -2, -2, 1.0f );
		sliderParams.gravity = Gravity.CENTER;
		sliderRow.addView( seekBar, sliderParams );
		return pageContainer;
	}
	
	@Override
	protected final void showPlayButton( boolean userPause ) {
		cancelTimer();
		super.showPlayButton( userPause );
	}
	
	@Override
	public final void onPause() {
		// No timer fires while the fragment is paused.
		cancelTimer();
		super.onPause();
	}
}
