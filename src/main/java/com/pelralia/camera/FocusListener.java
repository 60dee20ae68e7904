/*
 * Records the EditText that gains focus, and its view id, on the paged list fragment. Losing focus
 * changes nothing, so the last focused input stays recorded for the text watcher.
 */
package com.pelralia.camera;

import android.view.View;
import android.widget.EditText;

final class FocusListener implements View.OnFocusChangeListener {
    final PagedListFragment owner;
    FocusListener(PagedListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            EditText editText = (EditText) v;
            this.owner.focusedInput = editText;
            this.owner.focusedId = editText.getId();
        }
    }
}
