/*
 * Flips playbackState: 0 becomes 1 and shows the normal-screen icon, any other value becomes 0 and
 * shows the full-screen icon. updatePlayer follows, and ImagePagerAdapter crops pages at state 1.
 */
package com.pelralia.MTPlayer;

import android.view.View;

final class ScaleClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;

	ScaleClickListener(BasePlayerFragment owner){super(); this.owner = owner;}
	public final void onClick(View view){
		int resId, i;
		owner.scheduleHide();
		if(owner.playbackState == 0){
			i = 1;
			resId = owner.normalScreenIconId;
		}
		else{
			i = 0;
			resId = owner.fullScreenIconId;
		}
		owner.playbackState = i;
		owner.screenButton.setImageResource(resId);
		owner.updatePlayer();
	}
}
