/*
 * Runnable that calls the fragment's updateControls when run.
 */
package com.pelralia.MTPlayer;

final class UpdateTask implements Runnable{
	final BasePlayerFragment owner;
	UpdateTask(BasePlayerFragment owner){
		this.owner = owner;
	}
	public final void run(){
		owner.updateControls();
	}
}
