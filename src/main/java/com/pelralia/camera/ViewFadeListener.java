/*
 * Animation listener that, when the animation ends, makes a view visible and clickable, or
 * invisible and not clickable; start and repeat do nothing.
 */
package com.pelralia.camera;

import android.view.View;
import android.view.animation.Animation;

final class ViewFadeListener implements Animation.AnimationListener {

    private final View view;
    private final boolean visible;

    ViewFadeListener(View view, boolean visible) {
        this.view = view;
        this.visible = visible;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.setClickable(this.visible);
        // INVISIBLE rather than GONE keeps the view's space in the layout after the fade.
        this.view.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
