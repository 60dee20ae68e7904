package com.pelralia.MTFile;

import android.os.AsyncTask;

/**
 * Runs probeHost off the UI thread: disconnectHost drops the current host and opens the first
 * given one.
 */
final class SingleFileTask extends AsyncTask<HostSettings, Integer, Object> {
	private final MTFileService service;
	
	SingleFileTask(MTFileService receiver) {
		service = receiver;
	}
	
	@Override
	protected final Object doInBackground(HostSettings... params) {
		service.disconnectHost(params[0]);
		
		return null;
	}
}
