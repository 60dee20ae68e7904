package com.evvetro.AirBox;

import android.view.View;

final class ClosePanelClickListener implements View.OnClickListener {
    final FileListFragment owner;

    ClosePanelClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        // With false, toggleSelectionBar shows the bar when it is gone and hides it otherwise.
        this.owner.toggleSelectionBar(false);
    }
}
