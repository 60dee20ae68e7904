/*
 * Toggles select-all for the file list. It flips the button's selected state and swaps its icon
 * and label, then sets every item's checked flag to match. It refreshes the list and the action
 * bar afterwards.
 */
package com.evvetro.AirBox;

import android.view.View;
import android.widget.TextView;

import com.pelralia.MTFile.FileItem;

import java.util.Iterator;

final class SelectAllClickListener implements View.OnClickListener {
    final FileListFragment owner;

    SelectAllClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        TextView textView = (TextView) view;
        // Once selected, the button offers Select None with the plain circle icon. Otherwise it
        // offers Select All with the check icon.
        int iconId = selected ? R.drawable.mt_032_circle_white : R.drawable.mt_032_check_circle_white;
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        textView.setText(selected ? R.string._SelectNone : R.string._SelectAll);
        Iterator it = this.owner.items.iterator();
        while (it.hasNext()) {
            ((FileItem) it.next()).checked = selected;
        }
        // The list and action bar are refreshed only after every item has been set.
        this.owner.notifyDataChanged();
        this.owner.updateActionBar();
    }
}
