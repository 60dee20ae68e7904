/*
 * Reports a cancelled dialog to a ResultCallback as null, the same value EditTextConfirmListener
 * passes when text is not confirmed.
 */
package com.pelralia.camera;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {

    private final ResultCallback callback;

    DialogDismissListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.onResult(null);
    }
}
