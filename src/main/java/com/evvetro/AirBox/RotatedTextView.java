/*
 * Draws its text rotated around the view's centre by an angle taken from the owner's orientation.
 * It then shifts the text along its rotated vertical axis and restores the canvas afterwards.
 */
package com.evvetro.AirBox;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

final class RotatedTextView extends TextView {
    final CameraFragment owner;

    RotatedTextView(CameraFragment cameraFragment, Context context) {
        super(context);
        this.owner = cameraFragment;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The save and restore pair keeps the rotation and shift from affecting later drawing on
        // the same canvas.
        canvas.save();
        int height = getHeight() / 2;
        int width = getWidth() / 2;
        int degrees;
        int offset;
        // Orientations 90 and 270 rotate the other way, by 270 and 90 degrees. Any other value
        // rotates by itself with no shift.
        switch (this.owner.orientation) {
            case 90:
                degrees = 270;
                // For a 200x100 view, width is 100 and height is 50, so the offset is -50.
                offset = height - width;
                break;
            case 270:
                degrees = 90;
                // At 270 the sign of the shift depends on whether the shutter button is visible.
                offset = this.owner.shutterButton.getVisibility() == View.VISIBLE ? width - height : height - width;
                break;
            default:
                degrees = this.owner.orientation;
                offset = 0;
                break;
        }
        canvas.rotate((float) degrees, (float) width, (float) height);
        canvas.translate(0.0f, (float) offset);
        super.onDraw(canvas);
        canvas.restore();
    }
}
