/*
 * Handles the answer to the connect dialog: only a result of 1 shows a processing message, then
 * posts the fragment's Wi-Fi connect runnable 100 ms later.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.ResultCallback;

final class ConnectConfirmListener implements ResultCallback {

	final MainMenuFragment owner;

	ConnectConfirmListener(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void onResult(Object result) {

		int resultCode = (Integer) result;
		if (resultCode == 1) {
			BaseActivity.instance.showMessageRes(R.string._Processing);
			BaseActivity.rootLayout.postDelayed(owner.connectRunnable, 100L);
		}
		return;
	}
}
