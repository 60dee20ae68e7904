/*
 * Runnable that builds and shows an alert with one positive button, labelled by the "_Exit" string
 * resource, which finishes the activity when pressed.
 */
package com.pelralia.camera;

import android.app.Activity;
import android.app.AlertDialog;

final class ShowExitDialogTask implements Runnable {

    private final Activity activity;
    private final String message;
    private final String title;

    ShowExitDialogTask(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        String titleText;
        // A null title becomes an empty string, so setTitle always gets a value.
        if( title != null ) {
            titleText = title;
        } else {
            titleText = "";
        }
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // A null or empty message leaves the dialog without message text.
            if( message != null && message.length() > 0 ) {
                dialog.setMessage(message);
            }
            dialog.setTitle(titleText);
            dialog.setPositiveButton(
                    AppUtils.getResourceId(activity, "_Exit", "string"),
                    new FinishActivityListener(activity));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
