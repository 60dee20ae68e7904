/*
 * Receives the share prompt's answer and calls startOperation with code 6 every time. Only an
 * Integer answer of 1 makes it confirmed; any other value passes false.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.ResultCallback;

final class ShareConfirmCallback implements ResultCallback {
    final ShareClickListener owner;

    ShareConfirmCallback(ShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object promptResult) {
        boolean confirmed = true;
        FileListFragment fragment = this.owner.owner;
        int intValue = ((Integer) promptResult).intValue();
        if (intValue != 1) {
            confirmed = false;
        }
        fragment.startOperation(6, confirmed);
    }
}
