/*
 * Previous button: calls scheduleHide, then pages back from currentIndex; ViewPager clamps index
 * -1 to page 0.
 */
package com.pelralia.MTPlayer;

import android.view.View;

final class PrevClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;
	PrevClickListener(BasePlayerFragment owner){super(); this.owner = owner;}
	public final void onClick(View v){
		owner.scheduleHide();
		owner.viewPager.setCurrentItem(owner.currentIndex - 1);
}}
