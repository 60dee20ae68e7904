/*
 * Receives the delete prompt's answer and always calls startOperation with code 3. Only an answer
 * of 1 passes confirmed as true; any other value passes false.
 */
package com.evvetro.AirBox;

import com.pelralia.camera.ResultCallback;

final class DeleteConfirmCallback implements ResultCallback {
    final DeleteClickListener owner;

    DeleteConfirmCallback(DeleteClickListener owner) {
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
        fragment.startOperation(3, confirmed);
    }
}
