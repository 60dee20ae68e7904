/*
 * Toggles the duration label's selected state; updateProgress shows remaining time while it is
 * selected. Deselecting restores the total duration text at once, while selecting waits for the
 * next progress update.
 */
package com.pelralia.MTPlayer;

import android.view.View;

import com.pelralia.camera.AppUtils;

// Toggles between elapsed and remaining time display
final class TimeToggleListener implements View.OnClickListener {
	final MediaPlayerFragment owner;
	
	TimeToggleListener( MediaPlayerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick( View v ) {
		MediaPlayerFragment fragment = owner;
		if ( v.isSelected() ) {
			v.setSelected( false );
			int maxProgress = fragment.seekBar.getMax();
			if ( maxProgress > 0 ) {
				fragment.durationLabel.setText( AppUtils.formatMillis( maxProgress, fragment.timeFormat, null ) );
			}
		} else {
			v.setSelected( true );
		}
	}
}
