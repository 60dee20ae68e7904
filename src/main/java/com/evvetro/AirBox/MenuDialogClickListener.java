/*
 * Maps a dialog click to the row at the same index in primaryMenuItems and passes it to
 * onItemSelected; an index past the end is only logged.
 */
package com.evvetro.AirBox;

import android.content.DialogInterface;

import com.pelralia.camera.PageItem;

final class MenuDialogClickListener implements DialogInterface.OnClickListener {

	final MainMenuFragment owner;

	MenuDialogClickListener(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		try {
			final PageItem item = (PageItem) owner.primaryMenuItems.get(which);
			if (item != null)
				owner.onItemSelected(item);
		} catch (final IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
