/*
 * Applies the typed search. It stores the trimmed keyword and its length in the owner, then
 * redraws through resetView(false).
 */
package com.evvetro.AirBox;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final FileListFragment owner;

    SearchClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public final void onClick(View view) {
        this.owner.searchKeyword = this.owner.searchInput.getText().toString().trim();
        // An input of only spaces gives a searchCount of 0.
        this.owner.searchCount = this.owner.searchKeyword.length();
        this.owner.resetView(false);
    }
}
