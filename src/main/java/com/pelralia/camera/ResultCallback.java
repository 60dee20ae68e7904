/*
 * Receives a dialog's outcome: an Integer button code, the typed text, or null.
 */
package com.pelralia.camera;

public interface ResultCallback {
    void onResult(Object result);
}
