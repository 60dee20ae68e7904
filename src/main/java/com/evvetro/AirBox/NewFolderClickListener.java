package com.evvetro.AirBox;

import android.view.View;

import com.pelralia.camera.AppUtils;

final class NewFolderClickListener implements View.OnClickListener {
    final FileListFragment owner;

    NewFolderClickListener(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The dialog gets the listed characters and the input warning; the entered text goes to
        // newFolderCallback.
        AppUtils.showInputDialog(this.owner.context, this.owner.getString(R.string._NewFolder), null, "#$%^&*()+|\\=?/:;\"[]{}`><'", this.owner.getString(R.string.FileList_InputWarning), this.owner.newFolderCallback);
    }
}
