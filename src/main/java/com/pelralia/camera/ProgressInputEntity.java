/*
 * Upload entity that writes an InputStream of known length through a ProgressOutputStream, so the
 * listener gets onStart with that length and is polled during the write.
 */
package com.pelralia.camera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

final class ProgressInputEntity extends InputStreamEntity {

    private ProgressListener listener;

    public ProgressInputEntity(InputStream is, long length, ProgressListener listener) {
        super(is, length);
        this.listener = listener;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        // A new wrapper is made on each call, so a repeated writeTo calls onStart again and
        // restarts the count.
        final OutputStream wrappedOut = new ProgressOutputStream( out, super.getContentLength(), listener );
        super.writeTo(wrappedOut);
    }
}
