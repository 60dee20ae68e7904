/*
 * Opens or closes the search bar with a 150 ms vertical scale animation. Opening also resets
 * pending state, clears any selection and hides the selection bar at once. Closing redraws the
 * view when a search keyword was applied.
 */
package com.evvetro.AirBox;

import android.view.View;
import android.view.animation.ScaleAnimation;

final class TogglePanelClickListener implements View.OnClickListener {
    final FileListFragment owner;

    TogglePanelClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        float toY;
        // The search bar is GONE when this click opens it.
        boolean opening = this.owner.searchBar.getVisibility() == View.GONE;
        float fromY;
        if (opening) {
            // The bar is made VISIBLE before the grow animation starts. On close it stays VISIBLE
            // here, and this method does not hide it.
            this.owner.searchBar.setVisibility(View.VISIBLE);
            if (this.owner.selectionBar.getVisibility() == View.VISIBLE) {
                // The selection bar is dropped without animation, after pending state and
                // selection are cleared.
                this.owner.resetPending();
                this.owner.clearSelection();
                this.owner.selectionBar.setVisibility(View.GONE);
                toY = 1.0f;
                fromY = 0.0f;
            } else {
                fromY = 0.0f;
                toY = 1.0f;
            }
        } else {
            // resetView(true) runs only when searchCount is above zero, meaning a non-empty
            // keyword was applied.
            if (this.owner.searchCount > 0) {
                this.owner.resetView(true);
            }
            fromY = 1.0f;
            toY = 0.0f;
        }
        // Y scales from 0 to 1 to open and from 1 to 0 to close. X stays 1, and the pivot defaults
        // to the top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, fromY, toY);
        scaleAnimation.setAnimationListener(this.owner.toggleAnimListener);
        scaleAnimation.setDuration(150);
        // fillBefore carries the direction to the end listener: true when opening.
        scaleAnimation.setFillBefore(opening);
        // Clearing first lets a second tap replace an unfinished animation.
        this.owner.searchBar.clearAnimation();
        this.owner.searchBar.startAnimation(scaleAnimation);
    }
}
