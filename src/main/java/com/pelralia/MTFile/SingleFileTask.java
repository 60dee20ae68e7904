package com.pelralia.MTFile;

import android.os.AsyncTask;

/**
 * Calls disconnectHost for the first given host off the UI thread.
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
