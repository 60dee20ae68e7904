/*
 * Click handler that puts the owning file list into select mode 5 when it has a selection.
 */
package com.evvetro.AirBox;

import android.view.View;

final class MoveClickListener implements View.OnClickListener {
    final FileListFragment owner;

    MoveClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The mode changes only when refreshSelection reports a selection.
        if (this.owner.refreshSelection()) {
            this.owner.selectMode = 5;
            // Runs after the mode is set, so the bar is drawn for mode 5.
            this.owner.updateActionBar();
        }
    }
}
