/*
 * Reports a cancelled dialog to a ResultCallback as Integer 0, the same code DialogResultListener
 * gives for a negative button.
 */
package com.pelralia.camera;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final ResultCallback callback;

    DialogCancelListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.onResult( Integer.valueOf(0) );
    }
}
