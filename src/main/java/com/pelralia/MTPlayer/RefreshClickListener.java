/*
 * Refresh-button handler: on every click, calls the fragment's scheduleHide, then togglePlayback.
 */
package com.pelralia.MTPlayer;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;

	RefreshClickListener(BasePlayerFragment owner){super(); this.owner = owner;}
	public final void onClick(View v){
		owner.scheduleHide();
		owner.togglePlayback();
	}
}
