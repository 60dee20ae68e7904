/*
 * Runnable that calls the fragment's cancelHide, then passes its top and bottom panels to fadeView
 * with false.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.AppUtils;

final class HideControlsTask implements Runnable{
	final BasePlayerFragment owner;

	HideControlsTask(BasePlayerFragment owner){
		this.owner = owner;
	}
	public final void run(){
		owner.cancelHide();
		AppUtils.fadeView(owner.topPanel, false);
		AppUtils.fadeView(owner.bottomPanel, false);
	}
}
