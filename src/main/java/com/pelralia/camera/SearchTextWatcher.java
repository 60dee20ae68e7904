/*
 * Copies each edit of the focused input into the FormItem stored in the input's tag, then calls
 * the fragment's reload. Nothing happens while ignoreTextChanges is set, and the before and after
 * callbacks do nothing.
 */
package com.pelralia.camera;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final PagedListFragment owner;
    SearchTextWatcher(PagedListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void afterTextChanged(Editable s) {
    }
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public final void onTextChanged(CharSequence cs, int start, int before, int count) {
        if (!this.owner.ignoreTextChanges) {
            if (this.owner.focusedInput != null) {
                FormItem formItem = (FormItem) this.owner.focusedInput.getTag();
                if (formItem != null) {
                    // secure is true when the input has no transformation method set. The text is
                    // stored trimmed, so "  ab " becomes "ab".
                    formItem.secure = this.owner.focusedInput.getTransformationMethod() == null;
                    formItem.text = cs.toString().trim();
                }
            }
            this.owner.reload();
        }
    }
}
