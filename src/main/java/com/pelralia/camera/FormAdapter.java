/*
 * Builds a fresh row view for each FormItem of the owning PagedListFragment, using the owner's
 * colors, typeface, focus and selection fields. The adapter's own array is a copy of the owner's
 * list, refreshed only by notifyDataSetChanged, so changes to that list appear only after that
 * call. Rows are never recycled, so input focus survives each rebuild through owner.focusedId and
 * focusedInput. A tap on a list entry's arrow comes back to onClick, which asks the owner to load
 * a page.
 */
package com.pelralia.camera;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the FormItem rows of a PagedListFragment by their type. Input rows are made by
 * AppUtils.createEditText with the owner's focus listener and text watcher; each input carries its
 * item as tag and its row as id, and the row that had focus gets it back.
 */
final class FormAdapter extends ArrayAdapter implements View.OnClickListener {
    private final PagedListFragment owner;
    private final List items;

    FormAdapter(PagedListFragment owner, Context context, List items) {
        // The superclass gets its own copy, and items is kept so each refresh can copy it again.
        super(context, 0, new ArrayList(items));
        this.owner = owner;
        this.items = items;
    }

    /**
     * The list shows a copy of the owner's rows taken here, on the UI thread: a load fills the rows
     * in the background while the list stays attached (page -2 keeps it so).
     */
    @Override
    public void notifyDataSetChanged() {
        // clear and addAll would otherwise call this overridden method again and recurse, so
        // notifying is off until the single super call below.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        FormItem item = (FormItem) getItem(position);
        // Spacers and headings have action 0, so they are never clickable; a row with an action
        // can still be turned off through enabled.
        return item != null && item.action != 0 && item.enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        // Needs BaseActivity.instance to be set before the list draws.
        float density = BaseActivity.instance.density;
        FormItem item = (FormItem) getItem(position);
        // convertView is ignored, so every row state must come from the item and the owner's
        // fields.
        LinearLayout row = new LinearLayout(context);
        // Types 5, 6 and 8 stack the title above the input or value.
        row.setOrientation(item.type == 5 || item.type == 6 || item.type == 8 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (10 * density);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundColor(item.type == 0 ? owner.backgroundColor : owner.lightColor);

        if (item.type == 0) {
            // rowHeight is in dp: 20 at density 2 gives a minimum of 40 px, and with no title the
            // row is a blank spacer.
            row.setMinimumHeight((int) (item.rowHeight * density));
            if (item.title != null)
                row.addView(createText(context, item.title, Color.GRAY, 14f), -1, -2);
            return row;
        }
        // The default state of -1 adds no dot.
        if (item.state >= 0) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(AppUtils.getResourceId(context,
                    item.state == 2 ? "mt_016_ball_green" : item.state == 1 ? "mt_016_ball_red" : "mt_016_ball_silver", "drawable"));
            dot.setPadding(0, 0, padding, 0);
            row.addView(dot);
        }
        TextView title = createText(context, item.title, Color.DKGRAY, 16f);
        switch (item.type) {
            case 1:
                title.setGravity(Gravity.CENTER);
                title.setTextColor(0xFFFF8000);
                row.addView(title, -1, -2);
                break;
            case 5:
            case 6:
                if (item.title != null)
                    row.addView(title, -1, -2);
                EditText input = AppUtils.createEditText(context, item.type == 6, item.enabled, item.secure,
                        owner.focusListener, owner.textWatcher);
                input.setTag(item);
                input.setId(position);
                // Keeps the owner's text watcher from treating this filled-in text as typing.
                owner.ignoreTextChanges = true;
                input.setText(item.text == null ? "" : item.text);
                owner.ignoreTextChanges = false;
                row.addView(input, -1, -2);
                // The focused input is rebuilt on every redraw, so focus is restored by row id and
                // the cursor goes to the end, for example to 3 for "abc".
                if (position == owner.focusedId) {
                    owner.focusedInput = input;
                    input.requestFocus();
                    input.setSelection(input.getText().length());
                }
                break;
            case 8:
                row.addView(title, -1, -2);
                row.addView(createText(context, item.text, Color.GRAY, 14f), -1, -2);
                break;
            case 10:
                title.setSingleLine(false);
                title.setEllipsize(null);
                row.addView(title, -1, -2);
                break;
            default:
                // Weight 1 lets the title take the free width and pushes the value or mark to the
                // right edge.
                row.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
                if (item.type == 4) {
                    CheckBox toggle = new CheckBox(context);
                    // Only the exact text "1" is checked, and the box takes no taps, so the tap
                    // reaches the row.
                    toggle.setChecked("1".equals(item.text));
                    toggle.setClickable(false);
                    toggle.setFocusable(false);
                    row.addView(toggle);
                } else if (item.text != null) {
                    row.addView(createText(context, item.text, item.locked ? Color.GRAY : Color.DKGRAY, 14f));
                } else if ((item.type == 3 || item.type == 9) && position == owner.selectedRow) {
                    ImageView check = new ImageView(context);
                    check.setImageResource(AppUtils.getResourceId(context, "mt_032_check_circle_white_orange", "drawable"));
                    row.addView(check);
                }
                // A list entry's disclosure arrow opens its details: the page of its action + 10000.
                if (item.type == 9) {
                    ImageView details = new ImageView(context);
                    details.setImageResource(AppUtils.getResourceId(context, "mt_032_disclosure_gray", "drawable"));
                    // The tag lets onClick find this item's action.
                    details.setTag(item);
                    details.setOnClickListener(this);
                    row.addView(details);
                }
                break;
        }
        return row;
    }

    @Override
    public void onClick(View view) {
        // An action of 3 loads page 10003.
        owner.loadPage(((FormItem) view.getTag()).action + 10000, 0);
    }

    private TextView createText(Context context, String text, int color, float size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setTypeface(owner.typeface);
        // Type 10 rows undo this so long messages wrap.
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }
}
