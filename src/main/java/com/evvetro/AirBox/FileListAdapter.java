/*
 * Builds list rows for the owner's file items. Each row has an icon, a vertical panel with a
 * title, a thin progress bar and a date/size line, and a tappable check box at the end. Rows built
 * here are reused by reading their children back by index, so the addView order must match the
 * getChildAt indexes. Each bind stores the row position as the check box id, which a listener such
 * as CheckClickListener reads to find the item. Active transfers replace the check box with a
 * progress display. A transfer that reports completion removes its item from the adapter.
 */
package com.evvetro.AirBox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.MTFile.FileItem;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

import java.util.List;

final class FileListAdapter extends ArrayAdapter<FileItem>
{
    final FileListFragment owner;
    
    FileListAdapter(FileListFragment instance, Context context, List<FileItem> objects)
    {
        super(context, 0, objects);
        owner = instance;
    }
    
    @SuppressLint("InlinedApi") @Override public final View getView(int position, View reuse, ViewGroup parent)
    {
        ImageView icon;        
        ImageView check;
        LinearLayout panel;
        ProgressBar progress;
        
        TextView title;
        TextView detail;
        TextView size;
        int state;
        
        LinearLayout info;
        LinearLayout layout;
        // Id -1000 marks a row view built by this adapter
        if (reuse == null || reuse.getId() != -1000)
        {
            layout = new LinearLayout(owner.context);
            layout.setBackgroundColor(Color.TRANSPARENT);
            layout.setId(-1000);
            icon = new ImageView(owner.context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            // The icon is an iconSize square at the start of the row.
            layout.addView(icon, owner.iconSize, owner.iconSize);
            panel = new LinearLayout(owner.context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setPadding(owner.padding, owner.padding, owner.paddingRight, owner.padding);
            // Weight 1 gives the panel all the width left after the icon and the check column.
            LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(-1, -1, 1);
            layout.addView(panel, panelParams);
            check = new ImageView(owner.context);
            check.setOnClickListener(owner.checkClickListener);
            check.setScaleType(ImageView.ScaleType.CENTER);
            // The check column is 40 density units wide and spans the full row height, which gives
            // a large tap target.
            layout.addView(check, (int)(BaseActivity.instance.density * 40), -1);
            title = new TextView(owner.context);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setGravity(Gravity.CENTER_VERTICAL);
            title.setSelected(true);
            title.setShadowLayer(BaseActivity.instance.density, 0, BaseActivity.instance.density, Color.TRANSPARENT);
            title.setSingleLine();
            title.setTextColor(-16777088);
            title.setTextSize(16);
            title.setTypeface(AppConstants.buttonFont, Typeface.NORMAL);
            panel.addView(title, -1, -2);
            progress = new ProgressBar(owner.context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            progress.setPadding(0, 0, 0, 0);
            progress.getProgressDrawable().setColorFilter(-32768, PorterDuff.Mode.SRC_IN);
            // The progress bar is only 4 density units high, a thin line between the title and the
            // info line.
            panel.addView(progress, -1, (int)(BaseActivity.instance.density * 4));
            info = new LinearLayout(owner.context);
            panel.addView(info, -1, -1);
            detail = new TextView(owner.context);
            detail.setGravity(Gravity.CENTER_VERTICAL);
            detail.setTextColor(Color.GRAY);
            detail.setTextSize(11);
            detail.setTypeface(AppConstants.buttonFont, Typeface.NORMAL);
            // Detail takes the remaining width of the info line, leaving size at its content width
            // at the end.
            LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(-2, -1, 1);
            info.addView(detail, detailParams);
            size = new TextView(owner.context);
            // The size text is end-aligned; END is why InlinedApi is suppressed.
            size.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            size.setTextColor(Color.GRAY);
            size.setTextSize(11);
            size.setTypeface(AppConstants.buttonFont, Typeface.NORMAL);
            info.addView(size, -2, -1);
        }
        else
        {
            // The indexes follow the build order. The row holds 0 icon, 1 panel, 2 check. The
            // panel holds 0 title, 1 progress, 2 info. The info line holds 0 detail, 1 size.
            layout = (LinearLayout) reuse;
            icon = (ImageView) layout.getChildAt(0);
            panel = (LinearLayout) layout.getChildAt(1);
            check = (ImageView) layout.getChildAt(2);
            title = (TextView) panel.getChildAt(0);
            progress = (ProgressBar) panel.getChildAt(1);
            info = (LinearLayout) panel.getChildAt(2);
            detail = (TextView) info.getChildAt(0);
            size = (TextView) info.getChildAt(1);
        }
        if (layout != null)
        {
            int resource, visible, height;
            // These defaults (plain background, hidden check box) stay in force if the lookup
            // fails or the item is null.
            state = 0;
            visible = View.GONE;
            try
            {
                FileItem item = (FileItem) owner.items.get(position);
                if (item != null)
                {
                    // bindIcon's result chooses the layout. With true, date and size show and the
                    // title wraps its content. With false, both are hidden and the title fills the
                    // panel height, so its CENTER_VERTICAL gravity centres it in the row.
                    if (owner.bindIcon(position, icon, item, null))
                    {
                        title.setTextColor(-16777088);
                        detail.setText(item.dateText);
                        detail.setVisibility(View.VISIBLE);
                        size.setText(item.sizeText);
                        size.setVisibility(View.VISIBLE);
                        height = -2;
                    }
                    else
                    {
                        title.setTextColor(-16777088);
                        detail.setVisibility(View.GONE);
                        size.setVisibility(View.GONE);
                        height = -1;
                    }
                    title.setText(item.name);
                    LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                    // Changing the height on existing params needs requestLayout so the reused row
                    // is measured again.
                    if (titleParams == null) title.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
                    else
                    {
                        titleParams.height = height;
                        title.requestLayout();
                    }
                    // The check box id carries the row position for the click listener; it must be
                    // reset on every bind because rows are reused.
                    check.setId(position);
                    if (item.checked)
                    {
                        // Checked rows pass this state to setStateBackground below, while
                        // unchecked rows keep 0.
                        state = -3888;
                        resource = R.drawable.mt_032_checkbox_gray;
                    }
                    else
                    {
                        resource = R.drawable.mt_032_square_gray;
                    }
                    // The check box follows the selection bar's visibility, unless a transfer is
                    // shown below.
                    visible = owner.selectionBar.getVisibility();
                    // Because && binds tighter than ||, a transfer in a state above 4 is dropped
                    // only when selectMode is nonzero. For example, state 6 with selectMode 0
                    // keeps its progress display.
                    if (item.transfer == null || item.transfer.state > 4 && owner.selectMode != 0)
                    {
                        item.transfer = null;
                        progress.setVisibility(View.GONE);
                        // A negative size hides the size text but keeps its space, so the date
                        // column does not shift.
                        if (item.size < 0) size.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        progress.setVisibility(View.VISIBLE);
                        // Unlike the grid, the list passes its size view, so the transfer can fill
                        // both texts.
                        if (item.transfer.updateView(owner.context, progress, detail, size, item))
                        {
                            // If items remain, the list is redisplayed 50 ms later through
                            // showListRunnable rather than within this bind.
                            owner.adapter.remove(item);
                            if (owner.adapter.getCount() == 0) owner.handleEmpty();
                            else owner.listView.postDelayed(owner.showListRunnable, 50);
                        }
                        // The check box stays hidden while a transfer is shown
                        visible = View.GONE;
                    }
                    check.setImageResource(resource);
                    check.setVisibility(visible);
                }
            }
            catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
            owner.loadMoreIfNeeded(position);
            // The background is set on every bind, including failed lookups, where state is still
            // 0.
            AppUtils.setStateBackground(layout, state, -1, 0);
            // The row's visibility follows the list view's visibility.
            layout.setVisibility(owner.listView.getVisibility());
        }
        return layout;
    }
}
