/*
 * Zoom-out page transform: pages more than one page away are hidden, and pages in view shrink to
 * no less than 85% and fade toward half opacity as they leave the centre.
 */
package com.pelralia.MTPlayer;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

@SuppressLint({"NewApi"})
final class ZoomPageTransformer implements ViewPager.PageTransformer {
    final BasePlayerFragment player;

    ZoomPageTransformer(BasePlayerFragment fragment) {
        this.player = fragment;
    }

    @Override
    public final void transformPage(View view, float position) {
        int width = view.getWidth();
        int height = view.getHeight();
        float scale;
        float vertMargin;
        float horzMargin;
        // Positions outside -1..1 are off screen and made fully transparent.
        if (position < -1.0f || !(position <= 1.0f)) {
            view.setAlpha(0.0f);
            return;
        }
        scale = Math.max(0.85f, 1.0f - Math.abs(position));
        vertMargin = (((float) height) * (1.0f - scale)) / 2.0f;
        horzMargin = (((float) width) * (1.0f - scale)) / 2.0f;
        // Alpha maps scale 0.85..1 onto 0.5..1; e.g. position 0.1 gives scale 0.9 and alpha about
        // 0.67.
        view.setAlpha(0.5f + (((scale - 0.85f) / 0.14999998f) * 0.5f));
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Pages left of centre shift right and pages right of centre shift left, drawing shrunken
        // neighbours toward the middle.
        if (position < 0.0f) {
            view.setTranslationX(horzMargin - (vertMargin / 2.0f));
        } else {
            view.setTranslationX((vertMargin / 2.0f) - horzMargin);
        }
        if (this.player.backgroundView != null && this.player.titleSource != null) {
            ImageView imageView = this.player.backgroundView;
            // The background image shows only while a page sits exactly centred (scale 1) or while
            // titleSource is INVISIBLE.
            int visibility = (scale == 1.0f || this.player.titleSource.getVisibility() == View.INVISIBLE) ? View.VISIBLE : View.INVISIBLE;
            imageView.setVisibility(visibility);
        }
    }
}
