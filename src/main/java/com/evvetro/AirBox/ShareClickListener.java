/*
 * Share button handler that shows the file list's share confirmation and sends the answer to
 * ShareConfirmCallback, which starts operation 6.
 */
package com.evvetro.AirBox;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    final FileListFragment owner;

    ShareClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        this.owner.showSelectionDialog(R.string._ConfirmShare, new ShareConfirmCallback(this));
    }
}
