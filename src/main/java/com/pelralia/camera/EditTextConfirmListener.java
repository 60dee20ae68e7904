/*
 * Closes a text-entry dialog and hands the typed text, or null, to a ResultCallback.
 */
package com.pelralia.camera;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditTextConfirmListener implements DialogInterface.OnClickListener {

    private final ResultCallback callback;
    private final EditText input;

    EditTextConfirmListener(ResultCallback callback, EditText input) {
        this.callback = callback;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The close is requested before the callback runs, whichever button was pressed, so the
        // callback never has to dismiss the dialog itself.
        dialogInterface.dismiss();
        // Only the positive button yields the text; every other button yields null.
        this.callback.onResult(which == DialogInterface.BUTTON_POSITIVE ? this.input.getText().toString() : null);
    }
}
