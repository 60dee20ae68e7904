/*
 * Exit handler: calls showPlayButton(false) on the owning fragment, then pops one entry from the
 * shared activity's back stack.
 */
package com.pelralia.MTPlayer;

import android.view.View;

import com.pelralia.camera.BaseActivity;

final class ExitClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;

	ExitClickListener(BasePlayerFragment owner){super(); this.owner = owner;}
	@Override public final void onClick(View view){
		owner.showPlayButton(false);
		BaseActivity.instance.popBackStack(1);
	}
}
