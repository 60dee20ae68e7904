/*
 * Drives the search bar around its open and close animation: it clears the search when the
 * animation starts and, at the end, sets the keyboard and hides a closed bar.
 */
package com.evvetro.AirBox;

import android.view.View;
import android.view.animation.Animation;

import com.pelralia.camera.AppUtils;

final class PanelShowAnimationListener implements Animation.AnimationListener {
    final FileListFragment owner;

    PanelShowAnimationListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        boolean fillBefore = animation.getFillBefore();
        // fillBefore is read as the open flag. Only a closing animation, with false, sets the bar
        // GONE.
        if (!fillBefore) {
            this.owner.searchBar.setVisibility(View.GONE);
        }
        // The same flag goes to toggleKeyboard, with no delay, so the keyboard for searchInput
        // follows the direction of the animation.
        AppUtils.toggleKeyboard(this.owner.context, this.owner.searchInput, fillBefore, 0L);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // The search is cleared when the animation starts, whichever way it runs.
        this.owner.clearSearch();
    }
}
