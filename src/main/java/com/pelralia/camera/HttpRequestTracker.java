/*
 * Progress listener that holds the HTTP client of a request so onFinished can shut down its
 * connection manager; it never asks to abort and ignores the start.
 */
package com.pelralia.camera;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestTracker implements ProgressListener {

    /**
     * Set by HttpUtil.executeRequest; while null, onFinished does nothing.
     */
    DefaultHttpClient client;

    @Override
    public void onFinished( boolean status ) {
        if( client != null ) {
            ClientConnectionManager manager = client.getConnectionManager();
            if( manager != null ) {
                manager.shutdown();
            }
        }
    }

    @Override
    public boolean shouldAbort( long count ) {
        return false;
    }

    @Override
    public void onStart( long total ) {
    }
}
