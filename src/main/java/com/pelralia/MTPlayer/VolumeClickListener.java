/*
 * Mutes or unmutes the music stream. A nonzero level becomes 0, and 0 becomes the volume bar's
 * secondary progress, which updateVolume keeps at the last nonzero level. The new level is applied
 * with no UI flags and then redrawn.
 */
package com.pelralia.MTPlayer;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

// Mutes/unmutes the volume stream
final class VolumeClickListener implements View.OnClickListener {
	final MediaPlayerFragment owner;
	
	VolumeClickListener( MediaPlayerFragment owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick( View v ) {
		MediaPlayerFragment fragment = owner;
		if ( fragment.context != null ) {
			AudioManager am = (AudioManager)fragment.context.getSystemService( Context.AUDIO_SERVICE );
			if ( am != null ) {
				fragment.volumeLevel = fragment.volumeLevel > 0 ? 0 : fragment.volumeSeekBar.getSecondaryProgress();
				am.setStreamVolume( AudioManager.STREAM_MUSIC, fragment.volumeLevel, 0 );
				fragment.updateVolume( am );
			}
		}
	}
}
