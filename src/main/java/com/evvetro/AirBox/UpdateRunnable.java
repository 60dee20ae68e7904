package com.evvetro.AirBox;

final class UpdateRunnable implements Runnable {
    final FileListFragment owner;

    UpdateRunnable(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void run() {
        // Checks the action bar's scroll arrows, from the start of the bar.
        this.owner.updateScrollArrows(0);
    }
}
