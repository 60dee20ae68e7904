/*
 * Handles a click that either pops one entry off the activity's back stack or moves the file list
 * one level up.
 */
package com.evvetro.AirBox;

import android.view.View;

import com.pelralia.camera.BaseActivity;

final class FileOpenClickListener implements View.OnClickListener {
    final FileListFragment owner;

    FileOpenClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        // With visibleState 2 or an INVISIBLE (4) back button, the click leaves the screen instead of
        // going up a level.
        if (this.owner.visibleState == 2 || this.owner.backButton.getVisibility() == View.INVISIBLE) {
            BaseActivity.instance.popBackStack(1);
        } else if (this.owner.fileSource != null) {
            // Going up hides a shown selection bar unless selectMode is 1 or 5, which leave it
            // shown.
            if (this.owner.selectionBar.getVisibility() == View.VISIBLE && this.owner.selectMode != 1 && this.owner.selectMode != 5) {
                this.owner.toggleSelectionBar(false);
            }
            this.owner.clearSearch();
            // In a virtual directory the target is typeRootPath rather than the source's parent
            // path.
            String str = this.owner.isVirtualDir ? this.owner.typeRootPath : this.owner.fileSource.ParentPath();
            // The target path is read into str before the navigation state is reset.
            this.owner.resetNavigation();
            // GetFilePath turns the chosen path into the value navigateTo takes.
            this.owner.navigateTo(this.owner.fileSource.GetFilePath(str, true));
        }
    }
}
