package com.evvetro.AirBox;

/**
 * Runs after connect confirmation, using the name and password stored by DeviceMessageListener.
 */
final class ConnectRunnable2 implements Runnable {

	final MainMenuFragment owner;

	ConnectRunnable2(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void run() {

		AppMain.fileService.connectWifi(owner.deviceName, owner.devicePassword);
	}
}
