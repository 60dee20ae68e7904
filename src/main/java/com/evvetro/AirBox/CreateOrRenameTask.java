/*
 * Creates a folder or renames an item on a background thread, refusing if the target path already
 * exists. Back on the UI thread, it resets the owner's view on success or closes the selection bar
 * on failure.
 */
package com.evvetro.AirBox;

import android.os.AsyncTask;

import com.pelralia.camera.AppUtils;

final class CreateOrRenameTask extends AsyncTask<Object, Integer, Boolean>
{
    final FileListFragment owner;
    
    CreateOrRenameTask(FileListFragment instance)
    {
        super();
        owner = instance;
    }
    
    // params: old path (null to create a folder), new path
    @Override protected final Boolean doInBackground(Object... params)
    {
        boolean result;
        String[] names = (String[]) params;
        if (owner.fileSource.IsExists(names[1], null))
        {
            // The file-exists message is used only when renaming with a pending item that is not a
            // directory. Creating a folder, renaming a directory or having no pending item all
            // report directory-exists.
            int resource = !(names[0] == null || owner.pendingItem == null || owner.pendingItem.isDirectory()) ? R.string._ErrorFileExist : R.string._ErrorDirectoryExist;
            AppUtils.postUiMessageById(owner.activity, R.string._OperationFailed, resource);
            result = false;
        }
        else
        {
            result = names[0] == null ? owner.fileSource.CreateDirectory(names[1], null) : owner.fileSource.Rename(names[0], names[1], null);
        }
        return result;
    }
    
    @Override protected final void onPostExecute(Boolean result)
    {
        if (result) owner.resetView(true);
        else owner.toggleSelectionBar(false);
    }
}
