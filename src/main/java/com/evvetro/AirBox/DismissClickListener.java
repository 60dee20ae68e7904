package com.evvetro.AirBox;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final FileListFragment owner;

    DismissClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        // This hides the selection bar, the same action as ClosePanelClickListener.
        this.owner.toggleSelectionBar(false);
    }
}
