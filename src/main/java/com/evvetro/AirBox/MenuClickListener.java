/*
 * Handles a choice from the owner's menu dialog. The clicked index picks a PageItem from the
 * owner's temporary list, and the item's code selects the action. With no pending item, the codes
 * act on the current folder: new-folder or rename prompts, or one of three sort orders followed by
 * a view reset. With a pending item, new folder and rename also prompt. Any other code checks that
 * item, stores the code as selectMode and shows the selection bar. Rename stores pendingPath and
 * pendingExtension on the owner before opening the prompt that uses renameCallback.
 */
package com.evvetro.AirBox;

import android.content.DialogInterface;

import com.pelralia.MTFile.FileManager;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.PageItem;

final class MenuClickListener implements DialogInterface.OnClickListener
{
    final FileListFragment owner;
    
    MenuClickListener(FileListFragment instance)
    {
        owner = instance;
    }
    
    @Override public final void onClick(DialogInterface dialog, int id)
    {
        FileManager fileManager = owner.fileSource;
        try
        {
            if (fileManager != null)
            {
                // The dialog's index must match a position in tempList; an out-of-range index is
                // caught and only logged.
                PageItem item = (PageItem) owner.tempList.get(id);
                if (item != null)
                {
                    String inputValue;
                    boolean refresh = true;
                    // Without a pending item the menu acts on the current folder
                    if (owner.pendingItem == null)
                    {
                        switch (item.code)
                        {
                            case 2:
                                AppUtils.showInputDialog(owner.context, owner.getString(R.string._NewFolder), null, "#$%^&*()+|\\=?/:;\"[]{}`><'", owner.getString(R.string.FileList_InputWarning), owner.newFolderCallback);
                                // No reset happens here; the view stays as it is while the prompt
                                // is open.
                                refresh = false;
                                break;
                            case 11:
                                // Codes 11, 12 and 13 pass 1, 2 and 3 as the first sort parameter,
                                // always with 2 as the second.
                                fileManager.SetSortParams(1, 2);
                                break;
                            case 12:
                                fileManager.SetSortParams(2, 2);
                                break;
                            case 13:
                                fileManager.SetSortParams(3, 2);
                                break;
                            case 6:
                                // The prompt is prefilled with the name taken from the current
                                // path.
                                inputValue = AppUtils.getFileName(fileManager.CurrentPath(), true);
                                // Renaming the current folder leaves pendingExtension empty, whereas
                                // renaming an item stores the extension there.
                                owner.pendingPath = fileManager.GetFilePath(null, true);
                                owner.pendingExtension = "";
                                AppUtils.showInputDialog(owner.context, owner.getString(R.string._Rename), inputValue, "#$%^&*()+|\\=?/:;\"[]{}`><'", owner.getString(R.string.FileList_InputWarning), owner.renameCallback);
                                refresh = false;
                                break;
                            default:
                                refresh = false;
                                break;
                        }
                        // Only the three sort codes leave refresh set, so only they reset the view
                        // right away.
                        if (refresh) owner.resetView(false);
                    }
                    else
                    {
                        switch (item.code)
                        {
                            case 2:
                                AppUtils.showInputDialog(owner.context, owner.getString(R.string._NewFolder), null, "#$%^&*()+|\\=?/:;\"[]{}`><'", owner.getString(R.string.FileList_InputWarning), owner.newFolderCallback);
                                break;
                            case 6:
                                owner.pendingPath = owner.pendingItem.path;
                                // The extension is kept in pendingExtension, apart from the base name
                                // being edited.
                                owner.pendingExtension = AppUtils.getFileExtension(owner.pendingPath);
                                int index = owner.pendingItem.name.lastIndexOf('.');
                                // The prompt shows the name without its last extension.
                                // "report.final.pdf" has its last dot at 12, giving
                                // "report.final". ".hidden" has index 0 and "README" has -1, so
                                // both keep the whole name.
                                inputValue = index > 0 ? owner.pendingItem.name.substring(0, index) : owner.pendingItem.name;
                                AppUtils.showInputDialog(owner.context, owner.getString(R.string._Rename), inputValue, "#$%^&*()+|\\=?/:;\"[]{}`><'", owner.getString(R.string.FileList_InputWarning), owner.renameCallback);
                                break;
                            default:
                                // Every other code with a pending item, including the sort codes,
                                // starts a selection with that item already checked.
                                owner.pendingItem.checked = true;
                                owner.selectMode = item.code;
                                owner.toggleSelectionBar(true);
                                break;
                        }
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // A stale dialog index leaves the owner's state unchanged.
            e.printStackTrace();
        }
    }
}
