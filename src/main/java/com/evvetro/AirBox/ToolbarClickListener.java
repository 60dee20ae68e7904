/*
 * Toolbar button handler that maps the clicked view's id to an operation: id 4 starts operation 4
 * and id 8 starts operation 7. Id 0, any other id, or refreshSelection returning false starts
 * nothing.
 */
package com.evvetro.AirBox;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
    final FileListFragment owner;

    ToolbarClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int actionId = v.getId();
        if (actionId != 0 && this.owner.refreshSelection()) {
            int opCode = 0;
            switch (actionId) {
                case 4:
                    opCode = 4;
                    break;
                case 8:
                    opCode = 7;
                    break;
            }
            if (opCode != 0) {
                this.owner.startOperation(opCode, true);
            }
        }
    }
}
