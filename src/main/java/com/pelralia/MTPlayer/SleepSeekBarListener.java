/*
 * Keeps the fragment's minutes in step with the slider, where progress 0 to 59 maps to 1 to 60. It
 * calls cancelHide on touch start and scheduleHide on release.
 */
package com.pelralia.MTPlayer;

import android.widget.SeekBar;

// Updates the timer label as the user adjusts the seek bar
final class SleepSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SleepTimerFragment owner;
	
	SleepSeekBarListener( SleepTimerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
		owner.minutes = progress + 1;
		owner.minutesLabel.setText( String.valueOf( owner.minutes ) );
	}
	
	@Override
	public final void onStartTrackingTouch( SeekBar seekBar ) {
		owner.cancelHide();
	}
	
	@Override
	public final void onStopTrackingTouch( SeekBar seekBar ) {
		owner.scheduleHide();
	}
}
