/*
 * Touch handler for an EditText that switches between masked and visible text when the user
 * presses near its right edge, swapping the end drawable to match. The touch area is the last 30
 * density-independent pixels of the view's width, scaled by BaseActivity.instance.density.
 */
package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class PasswordToggleListener implements View.OnTouchListener {

    private final int showIcon;
    private final int hideIcon;

    PasswordToggleListener(int showIcon, int hideIcon) {
        this.showIcon = showIcon;
        this.hideIcon = hideIcon;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        boolean toggled = false;

        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) motionEvent.getX();

            int width = view.getWidth();
            // Example: at density 2.0 on a 600 px wide view, presses with x from 541 to 599
            // toggle; x is cut to an int before the test.
            if (x > width - BaseActivity.instance.density * 30.0f && x < width) {
                // The cast requires the listener to be attached only to EditText views.
                EditText editText = (EditText) view;
                editText.requestFocus();
                // A null transformation means the text is shown, so it is masked and showIcon is
                // set; otherwise the mask is removed and hideIcon is set.
                if (editText.getTransformationMethod() == null) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.showIcon, 0);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, this.hideIcon, 0 );
                    editText.setTransformationMethod(null);
                }
                toggled = true;
            }
        }
        // True consumes only the toggling press; every other touch goes on to the view's own
        // handling.
        return toggled;
    }
}
