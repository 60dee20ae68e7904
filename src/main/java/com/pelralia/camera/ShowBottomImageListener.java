/*
 * Animation listener that makes the activity's bottom image visible as its fade-in starts. The
 * listener reaches the activity through the SetupOverlayRunnable that created it, and its end and
 * repeat callbacks do nothing.
 */
package com.pelralia.camera;

import android.view.View;
import android.view.animation.Animation;

class ShowBottomImageListener implements Animation.AnimationListener {
    final SetupOverlayRunnable setup;

    ShowBottomImageListener(SetupOverlayRunnable setuprunnable) {
        super();
        setup = setuprunnable;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        setup.activity.bottomImage.setVisibility(View.VISIBLE);
    }
}
