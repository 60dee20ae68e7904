/*
 * Output stream that passes each byte on and, after every 4096 bytes, asks the listener whether to
 * abort, throwing an IOException if it says yes.
 */
package com.pelralia.camera;

import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends OutputStream {

    private OutputStream out;
    private ProgressListener listener;
    /**
     * Bytes since the last check, reset to 0 at 4096, so shouldAbort is always given 4096 rather
     * than a running total.
     */
    private int count;

    public ProgressOutputStream(OutputStream out, long total, ProgressListener listener) {
        this.out = out;
        this.listener = listener;
        this.count = 0;
        if (listener != null) {
            listener.onStart( total );
        }
    }
    /**
     * Only the single-byte write is overridden, so array writes reach out one byte at a time
     * through OutputStream's default loop.
     */
    @Override
    public final void write(int oneByte) throws IOException {
        out.write(oneByte);
        count += 1;
        if( count == 4096 ) {
            if (listener != null && listener.shouldAbort(count)) {
                AppUtils.logSection("MTNetOutputStream:write", "*** ABORT ***");
                throw new IOException();
            }
            count = 0;
        }
    }
}
