/*
 * Callbacks for a transfer: the total at start, regular abort checks, and completion status.
 */
package com.pelralia.camera;

public interface ProgressListener {

    public void onStart( long total );

    public boolean shouldAbort( long count );

    public void onFinished( boolean status );
}
