/*
 * Runnable that either focuses a view and shows the soft keyboard for it, or hides the keyboard
 * from the view's window and clears the focus.
 */
package com.pelralia.camera;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SoftInputTask implements Runnable {

    private final boolean show;
    private final View view;
    private final InputMethodManager manager;

    SoftInputTask(boolean bShow, View view, InputMethodManager inputMethodManager) {
        this.show = bShow;
        this.view = view;
        this.manager = inputMethodManager;
    }

    @Override
    public final void run() {
        if (this.show) {
            this.view.requestFocus();
            this.manager.showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        // Hiding goes through the view's window token, so the view has to be attached to a window;
        // flags 0 hide the keyboard even if it was shown explicitly.
        this.manager.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
        this.view.clearFocus();
    }
}
