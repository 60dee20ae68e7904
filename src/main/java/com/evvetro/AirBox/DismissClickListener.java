package com.evvetro.AirBox;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final FileListFragment owner;

    DismissClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        // Cancel sits on the shown bar, so this call, the same as Edit's, always hides it.
        this.owner.toggleSelectionBar(false);
    }
}
