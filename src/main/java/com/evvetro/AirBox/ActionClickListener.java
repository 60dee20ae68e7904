/*
 * Click handler that starts an operation on the owning file list's selection. Select mode 1 maps
 * to operation 2 and mode 5 to operation 5. Any other mode, or an empty selection, does nothing.
 */
package com.evvetro.AirBox;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final FileListFragment owner;

    ActionClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (!this.owner.selectedList.isEmpty()) {
            int opCode = 0;
            if (this.owner.selectMode == 1) {
                opCode = 2;
            } else if (this.owner.selectMode == 5) {
                opCode = 5;
            }
            if (opCode != 0) {
                this.owner.startOperation(opCode, true);
            }
        }
    }
}
