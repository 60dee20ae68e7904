/*
 * Maps a row click to the fragment's item list. A non-null item at that position becomes the
 * selected index and is passed to onItemSelected.
 */
package com.pelralia.camera;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
    final ListFragment owner;
    ItemClickHandler(ListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // A position outside items throws IndexOutOfBoundsException. The exception is printed and
        // ignored, so nothing is selected.
        try {
            Object item = this.owner.items.get(position);
            if (item != null) {
                this.owner.selectedIndex = position;
                
                this.owner.onItemSelected(item);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
