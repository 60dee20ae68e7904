/*
 * Builds the message overlay once the content view has been laid out, and records screen metrics
 * on the activity. It calls updateLayout for the pixel size, reads the display density and sets
 * the tablet flag. It then creates a clickable full-screen frame holding a rounded translucent box
 * with a spinner above a text label, adds it over contentLayout, and shows it with empty text at
 * messageOffset. Until this has run, the showMessage methods return without effect and
 * isOverlayVisible has no overlay to read. The top and bottom images fade in when present, and
 * device details are logged.
 */
package com.pelralia.camera;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class SetupOverlayRunnable implements Runnable {
    final BaseActivity activity;

    @Override
    public final void run() {
        RoundRectShape roundRectShape;
        LinearLayout.LayoutParams layoutParams;
        int boxSize;
        int padding;
        int minSide;
        // Fills screenHeight and screenWidth first. overlay is still null on a first run, so
        // updateLayout skips positioning the box here.
        activity.updateLayout();
        activity.tablet = false;
        minSide = Math.min(activity.screenHeight, activity.screenWidth);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        activity.density = displayMetrics.density;
        // A smallest side of at least 600 px with a density of at most 1.5 counts as a tablet: 800
        // x 1280 at density 1.0 qualifies, while the same pixels at density 2.0 do not.
        if (minSide >= 600)
            activity.tablet = activity.density <= 1.5F;

        activity.tablet = false;

        if (activity.tablet) {
            int panelWidth = minSide * 4 / 100 * 10;
            if (panelWidth > 320)
                panelWidth = 320;
            LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) activity.leftPanel.getLayoutParams();
            if (panelParams == null) {
                layoutParams = new LinearLayout.LayoutParams(panelWidth, -1);
                activity.leftPanel.setLayoutParams(layoutParams);
            } else {
                panelParams.width = panelWidth;
            }
            activity.leftPanel.requestLayout();
        }
        activity.overlay = new FrameLayout(BaseActivity.instance);
        // Clickable, so while visible the full-screen overlay takes touches meant for the views
        // under it; setOverlayClickable changes this.
        activity.overlay.setClickable(true);
        // A 120 dp minimum box and 20 dp padding, which at density 2 are 240 px and 40 px, the
        // same sizes positionMessageBox uses for trim and padding.
        boxSize = (int) (120F * activity.density);
        padding = (int) (20F * activity.density);
        activity.overlay.setPadding(padding, padding, padding, padding);
        activity.messageBox = new LinearLayout(BaseActivity.instance);
        activity.messageBox.setOrientation(LinearLayout.VERTICAL);
        int radius = (int) (12F * activity.density);
        // RoundRectShape takes eight radii, an x and a y value for each corner; all are set to 12
        // dp here.
        float[] radii = new float[8];
        for (int j = 0; j < radii.length; j++) {
            radii[j] = radius;
        }
        roundRectShape = new RoundRectShape(radii, null, null);
        activity.messageBackground = new ShapeDrawable(roundRectShape);
        Paint paint = activity.messageBackground.getPaint();
        paint.setAntiAlias(true);
        // Black with alpha 0x99 out of 0xFF, about 60% opaque.
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.FILL);
        activity.messageBox.setBackgroundDrawable(activity.messageBackground);
        activity.messageBox.setPadding(padding, padding, padding, padding);
        activity.messageBox.setMinimumHeight(boxSize);
        activity.messageBox.setMinimumWidth(boxSize);
        activity.spinner = new ProgressBar(BaseActivity.instance);
        // A 24 dp spinner, centred and given weight 1 in the vertical box.
        int spinnerSize = (int) (activity.density * 24F);
        layoutParams = new LinearLayout.LayoutParams(spinnerSize, spinnerSize);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1F;
        activity.messageBox.addView(activity.spinner, layoutParams);
        activity.messageText = new TextView(BaseActivity.instance);
        activity.messageText.setGravity(Gravity.CENTER);
        // The minimum width equals the box's inner width: 240 - 2 x 40 = 160 px at density 2.
        activity.messageText.setMinimumWidth(boxSize - padding * 2);
        activity.messageText.setPadding(0, padding, 0, 0);
        // Shadow radius and downward offset of one dp.
        activity.messageText.setShadowLayer(activity.density, 0F, activity.density, Color.GRAY);
        activity.messageText.setTextColor(Color.WHITE);
        activity.messageText.setTextSize(16F);
        activity.messageBox.addView(activity.messageText, -2, -2);
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
        activity.overlay.addView(activity.messageBox, boxParams);
        activity.contentLayout.addView(activity.overlay, -1, -1);
        // Starts with the spinner shown alone and places the box now that density is known; a
        // nonzero messageOffset makes showMessage call positionMessageBox.
        activity.showMessage("", activity.messageOffset, true);
        if (activity.topImage != null) {
            AlphaAnimation showAnimation = new AlphaAnimation(0.0F, 1.0F);
            showAnimation.setDuration(500L);
            showAnimation.setAnimationListener(new ShowTopImageListener(this));
            activity.topImage.startAnimation(showAnimation);
        }
        if (activity.bottomImage != null) {
            AlphaAnimation showAnimation = new AlphaAnimation(0.0F, 1.0F);
            // The bottom image fades in 300 ms after the top one, and each fade takes 500 ms.
            showAnimation.setStartOffset(300L);
            showAnimation.setDuration(500L);
            showAnimation.setAnimationListener(new ShowBottomImageListener(this));
            activity.bottomImage.startAnimation(showAnimation);
        }
        // Gives the action bar title a one-dp shadow in titleColor.
        if (activity.titleView != null)
            activity.titleView.setShadowLayer(activity.density, 0.0F, activity.density, activity.titleColor);
        // Logs the architecture, VM, device type, orientation and screen metrics.
        AppUtils.logSection("onPostCreate", (new StringBuilder("\n* OS Arch......: ")).append(System.getProperty("os.arch")).append("\n* VM Name......: ").append(System.getProperty("java.vm.name")).append("\n* DeviceType...: ").append(activity.tablet ? "Tablet" : "Phone").append("\n* Orientation..: ").append(AppUtils.isPortrait(BaseActivity.instance) ? "Portrait" : "Landscape").append("\n* ScreenWidth..: ").append(String.valueOf(activity.screenWidth)).append("\n* ScreenHeight.: ").append(String.valueOf(activity.screenHeight)).append("\n* Density......: ").append(String.valueOf(displayMetrics.density)).append("\n* DensityDPI...: ").append(String.valueOf(displayMetrics.densityDpi)).append("\n* DensityScale.: ").append(String.valueOf(activity.density)).toString());
    }

    SetupOverlayRunnable(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }
}
