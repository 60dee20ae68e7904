package com.evvetro.AirBox;

import com.pelralia.camera.ResultCallback;

/**
 * The Class DeviceStateListener.
 */
final class DeviceStateListener implements ResultCallback {

	final DeviceSettingsFragment owner;


	/**
	 * Instantiates a new device state listener.
	 *
	 * @param fragment the fragment
	 */
	DeviceStateListener(DeviceSettingsFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void onResult(Object value) {

		// The value must be an Integer. Only 1 acts; any other value is ignored.
		switch ((Integer) value) {

			case 1 :

				if (AppMain.fileService.isConnectedToHost()) {

					owner.stopCommand();

					// Commands 21 and 22 both report a restart and 24 a shutdown. Any other
					// command leaves pendingMessage unchanged before waitDevice runs.
					switch (owner.pageCode) {

						case 21 :
							owner.pendingMessage = "_RestartingDevice";
							break;

						case 22 :
							owner.pendingMessage = "_RestartingDevice";
							break;

						case 24 :
							owner.pendingMessage = "_ShuttingDownDevice";
							break;

					}

					owner.waitDevice();

				}

				break;

		}

	}

}
