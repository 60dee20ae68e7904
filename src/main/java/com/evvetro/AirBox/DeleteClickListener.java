/*
 * Delete button handler that shows the file list's delete confirmation and sends the answer to
 * DeleteConfirmCallback, which starts operation 3.
 */
package com.evvetro.AirBox;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    final FileListFragment owner;

    DeleteClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.showSelectionDialog(R.string._ConfirmDelete, new DeleteConfirmCallback(this));
    }
}
