package com.pelralia.camera;

import android.content.Context;

/**
 * One row of a PagedListFragment form. type picks how FormAdapter draws it: 0 spacer or heading,
 * 1 action button, 3 choice, 4 toggle (text "1" is on), 5 text input, 6 password, 7 label and
 * value, 8 two-line info, 9 list entry, 10 message. A click on a row with a non-zero action
 * loads the page of that code.
 */
public class FormItem {
    final PagedListFragment owner;
    public int type;
    public String title;
    public String text;
    public int action;
    // Set by SearchTextWatcher: true while the input shows its text unmasked.
    public boolean secure;
    // A locked row shows its value dimmed.
    public boolean locked = true;
    public int rowHeight;
    public boolean enabled = true;
    // Status dot of a list entry: 2 online, 1 offline, 0 not connected, -1 none.
    public int state = -1;

    public FormItem(PagedListFragment owner, Context context, int type, int titleResId, String text, int action) {
        this(owner, type, titleResId == 0 ? null : context.getString(titleResId), text, action);
    }

    public FormItem(PagedListFragment owner, int type, String title, String text, int action) {
        this.owner = owner;
        this.type = type;
        this.title = title;
        // An input's value is never null: an empty field holds "", as its EditText shows it.
        this.text = text == null && (type == 5 || type == 6) ? "" : text;
        this.action = action;
    }

    /** A spacer (no title) or a heading of the given string. */
    public FormItem(PagedListFragment owner, Context context, int titleResId, int rowHeight) {
        this(owner, context, 0, titleResId, null, 0);
        this.rowHeight = rowHeight;
    }
}
