/*
 * Click handler that calls the owning fragment's fadeControls with false whenever its view is
 * clicked.
 */
package com.pelralia.MTPlayer;

import android.view.View;

final class ControlsClickListener implements View.OnClickListener{
	final BasePlayerFragment owner;

	ControlsClickListener(BasePlayerFragment owner){
		super();
		this.owner = owner;
	}
	public final void onClick(View v){
		owner.fadeControls(false);
	}
}
