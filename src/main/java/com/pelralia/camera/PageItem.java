/*
 * Holds one row's title, nesting level, code and selection flag, with selected starting false. The
 * context constructor reads the title string only for a positive resource id; otherwise the title
 * is null.
 */
package com.pelralia.camera;

import android.content.Context;

public final class PageItem {
    final ListFragment fragment;
    public int code;
    public int level;
    public boolean selected;
    public String title;
    
    public PageItem(ListFragment fragment, Context context, int titleId, int level, int code) {
        this(fragment, titleId > 0 ? context.getString(titleId) : null, level, code);
    }
    
    public PageItem(ListFragment fragment, String title, int level, int code) {
        this.fragment = fragment;
        this.title = title;
        this.level = level;
        this.code = code;
        this.selected = false;
        
    }

    /** The title, as a plain ArrayAdapter shows its items. */
    @Override
    public String toString() {
        return title;
    }
}
