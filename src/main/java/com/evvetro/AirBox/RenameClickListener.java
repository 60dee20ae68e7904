/*
 * Rename button handler that finds the first checked item in the owner's list. It stores that
 * item, its path and its extension in the owner's pending fields for RenameCallback. It then opens
 * an input dialog prefilled with the name minus its last extension. Only the first checked item is
 * used, and nothing happens when none is checked.
 */
package com.evvetro.AirBox;

import android.view.View;

import com.pelralia.MTFile.FileItem;
import com.pelralia.camera.AppUtils;

import java.util.List;

final class RenameClickListener implements View.OnClickListener {
    final FileListFragment owner;

    RenameClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        for (FileItem fileItem : (List<FileItem>) this.owner.items) {
            if (fileItem.checked) {
                this.owner.pendingItem = fileItem;
                this.owner.pendingPath = this.owner.pendingItem.path;
                // The extension comes from the path, not from the name trimmed for the dialog, and
                // RenameCallback appends it back to the new name.
                this.owner.pendingExtension = AppUtils.getFileExtension(this.owner.pendingPath);
                String text;
                // offer the name without its extension for editing
                int dotIndex = this.owner.pendingItem.name.lastIndexOf('.');
                // dotIndex > 0 keeps names that start with the only dot, such as ".nomedia", whole;
                // "a.b.jpg" becomes "a.b".
                if (dotIndex > 0) {
                    text = this.owner.pendingItem.name.substring(0, dotIndex);
                } else {
                    text = this.owner.pendingItem.name;
                }
                AppUtils.showInputDialog(this.owner.context, this.owner.getString(R.string._Rename), text, "#$%^&*()+|\\=?/:;\"[]{}`><'", this.owner.getString(R.string.FileList_InputWarning), this.owner.renameCallback);
                return;
            }
        }
    }
}
