/*
 * Runnable that fades the fragment's top and bottom panels in, then calls scheduleHide.
 */
package com.pelralia.MTPlayer;

import com.pelralia.camera.AppUtils;

final class ShowControlsTask implements Runnable{
	final BasePlayerFragment owner;
	ShowControlsTask(BasePlayerFragment owner){
		this.owner = owner;
	}
	public final void run(){
		AppUtils.fadeView(owner.topPanel, true);
		AppUtils.fadeView(owner.bottomPanel, true);
		owner.scheduleHide();
	}
}
