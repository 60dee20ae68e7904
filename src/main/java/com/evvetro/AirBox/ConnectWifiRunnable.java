/*
 * Joins Wi-Fi through the file service, using the device name and password last stored on the
 * fragment.
 */
package com.evvetro.AirBox;

final class ConnectWifiRunnable implements Runnable {

	final MainMenuFragment owner;

	ConnectWifiRunnable(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void run() {

		AppMain.fileService.connectWifi(owner.deviceName, owner.devicePassword);
	}
}
