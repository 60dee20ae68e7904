/*
 * Ends the selection bar's animation by removing the bar from layout when the animation was a
 * closing one.
 */
package com.evvetro.AirBox;

import android.view.View;
import android.view.animation.Animation;

final class PanelHideAnimationListener implements Animation.AnimationListener {
    final FileListFragment owner;

    PanelHideAnimationListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // fillBefore acts as the direction flag. With false the bar becomes GONE at the end. With
        // true it is left as it is.
        if (!animation.getFillBefore()) {
            this.owner.selectionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
