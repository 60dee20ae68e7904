package com.evvetro.AirBox;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.ResultCallback;

/**
 * The name is read between "S1:" and " E1:", and the password from "P1:" up to the next space.
 * For example, "S1:Box E1:1 P1:abc " gives the name "Box" and the password "abc".
 */
final class DeviceMessageListener implements ResultCallback {

	final MainMenuFragment owner;

	DeviceMessageListener(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void onResult(Object result) {

		final String msg = (String) result;
		if (msg != null) {
			try {
				int start = 0;
				start = msg.indexOf("S1:");
				if (start >= 0) {
					start += "S1:".length();
					int end = 0;
					end = msg.indexOf(" E1:", start);
					if (end > start) {
						// The name stays stored even when no password follows.
						owner.deviceName = msg.substring(start, end).trim();
						start = msg.indexOf("P1:", end);
						if (start > 0) {
							start += "P1:".length();
							end = msg.indexOf(" ", start);
							if (end > start) {
								owner.devicePassword = msg.substring(start, end).trim();
								AppUtils.showConfirmDialog(owner.context,
										owner.getString(R.string._ConfirmConnect), owner.deviceName, null, null, null,
										owner.connectConfirmListener);
							}
						}
					}
				}
			} catch (final IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (final NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
