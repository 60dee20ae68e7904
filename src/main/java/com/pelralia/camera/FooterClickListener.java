/*
 * Starts a page load with no delay when a view is clicked, using that view's id as the page code,
 * so the login footer with id -2 loads page -2.
 */
package com.pelralia.camera;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {
    final PagedListFragment owner;
    FooterClickListener(PagedListFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(View v) {
        this.owner.loadPage(v.getId(), 0);
    }
}
