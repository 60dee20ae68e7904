package com.evvetro.AirBox;

final class UpdateRunnable implements Runnable {
    final FileListFragment owner;

    UpdateRunnable(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void run() {
        // Reloads the list with loadItems(0) when this runnable is run.
        this.owner.loadItems(0);
    }
}
