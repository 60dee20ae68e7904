/*
 * Turns a dialog button press into an Integer code for a ResultCallback: 1 for positive, 2 for
 * neutral, and 0 for negative or any other value.
 */
package com.pelralia.camera;

import android.content.DialogInterface;

final class DialogResultListener implements DialogInterface.OnClickListener {

    private final ResultCallback callback;

    DialogResultListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int result;

        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                result = 2;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                result = 1;
                break;
            default:
                result = 0;
                break;
        }

        // Dismiss is requested before the callback is invoked, for every button.
        dialogInterface.dismiss();
        this.callback.onResult( Integer.valueOf(result) );
    }
}
