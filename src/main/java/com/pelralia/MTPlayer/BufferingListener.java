/*
 * Relays buffering progress to the owning VideoPlayer, capped at 100, and broadcasts it as event
 * 17 with the current position unless buffering is disabled.
 */
package com.pelralia.MTPlayer;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener{
	final VideoPlayer owner;
	BufferingListener(VideoPlayer owner){super();this.owner = owner;}

	public final void onBufferingUpdate(MediaPlayer mp, int percent){
		if(!owner.bufferingDisabled){
			owner.bufferPercent = percent < 100 ? percent : 100;
			owner.sendEvent(17, owner.position, owner.bufferPercent);
		}
	}
}
