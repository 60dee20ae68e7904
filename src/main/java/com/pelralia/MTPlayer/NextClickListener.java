/*
 * Next button: calls scheduleHide, then pages forward from currentIndex; ViewPager clamps an index
 * past the last page.
 */
package com.pelralia.MTPlayer;

import android.view.View;

final class NextClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;
	NextClickListener(BasePlayerFragment owner){super(); this.owner = owner;}
	public final void onClick(View v){
		owner.scheduleHide();
		owner.viewPager.setCurrentItem(owner.currentIndex + 1);
	}
}
