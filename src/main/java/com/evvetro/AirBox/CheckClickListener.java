/*
 * Toggles the checked flag of the file item whose list position is carried in the clicked view's
 * id, then refreshes the owner's action bar and data. FileListAdapter sets each check box id to
 * its row position for this.
 */
package com.evvetro.AirBox;

import android.view.View;

import com.pelralia.MTFile.FileItem;

final class CheckClickListener implements View.OnClickListener
{
    final FileListFragment owner;
    
    CheckClickListener(FileListFragment instance)
    {
        owner = instance;
    }
    
    // The view id holds the item position
    @Override public final void onClick(View view)
    {
        try
        {
            FileItem item = (FileItem) owner.items.get(view.getId());
            if (item != null)
            {
                item.checked = !item.checked;
                owner.updateActionBar();
                owner.notifyDataChanged();
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // A stale id past the end of the item list is only logged, and the selection stays
            // unchanged.
            e.printStackTrace();
        }
    }
}
