package com.evvetro.AirBox;

import android.view.View;

final class ClosePanelClickListener implements View.OnClickListener {
    final FileListFragment owner;

    ClosePanelClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        // This hides the selection bar, the same action as DismissClickListener.
        this.owner.toggleSelectionBar(false);
    }
}
