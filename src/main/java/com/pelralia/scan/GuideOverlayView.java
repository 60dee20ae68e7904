/*
 * Draws the red corner brackets of the square scan guide that QrScanFragment centers over the
 * preview and GuideClickListener shows or hides. Each bracket arm is a fifth of the side, and the
 * stroke is 3 dp scaled by the app's screen density.
 */
package com.pelralia.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.pelralia.camera.BaseActivity;

final class GuideOverlayView extends View {
    final QrScanFragment scanner;
    private Paint paint = new Paint();

    GuideOverlayView(QrScanFragment scanner, Context context) {
        super(context);
        this.scanner = scanner;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Draws four red corner brackets. Height serves for both axes
        // because the view is laid out square.
        int h = canvas.getHeight();
        int space = h / 5;
        this.paint.setColor(Color.RED);
        this.paint.setStrokeWidth(3.0f * BaseActivity.instance.density);
        this.paint.setStyle(Paint.Style.STROKE);
        // Reducing h to the last pixel index keeps lines on the right and bottom edges inside the
        // canvas, and s is where the far-side arms end: for a height of 500, space is 100, h
        // becomes 499 and s is 399.
        h--;
        int s = h - space;
        canvas.drawLine(0.0f, 0.0f, (float) space, 0.0f, this.paint);
        canvas.drawLine(0.0f, 0.0f, 0.0f, (float) space, this.paint);
        canvas.drawLine((float) h, 0.0f, (float) s, 0.0f, this.paint);
        canvas.drawLine((float) h, 0.0f, (float) h, (float) space, this.paint);
        canvas.drawLine(0.0f, (float) h, (float) space, (float) h, this.paint);
        canvas.drawLine(0.0f, (float) h, 0.0f, (float) s, this.paint);
        canvas.drawLine((float) h, (float) h, (float) s, (float) h, this.paint);
        canvas.drawLine((float) h, (float) h, (float) h, (float) s, this.paint);
    }
}
