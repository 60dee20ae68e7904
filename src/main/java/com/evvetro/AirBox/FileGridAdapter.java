/*
 * Builds square grid cells for the owner's file items. Each cell is a frame holding a bordered
 * icon, a bottom title, a check mark, a translucent bottom strip with detail text, and a progress
 * bar. Cells built here are reused by reading their children back by index, so the addView order
 * in the build branch must match the getChildAt indexes in the reuse branch. While an item has an
 * active transfer, its title is hidden and the strip and bar show the transfer. A transfer that
 * reports completion removes the item, then either handles the empty case or posts a redisplay.
 */
package com.evvetro.AirBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.MTFile.FileItem;
import com.pelralia.camera.BaseActivity;

import java.util.List;

final class FileGridAdapter extends ArrayAdapter<FileItem>
{
    final FileListFragment owner;
    
    FileGridAdapter(FileListFragment instance, Context context, List<FileItem> objects)
    {
        super(context, 0, objects);
        owner = instance;
    }
    
    @Override public final View getView(int position, View reuse, ViewGroup parent)
    {
        ImageView icon;
        ImageView check;
        ProgressBar progress;
        FrameLayout overlay;
        
        TextView title;
        TextView detail;
        
        FrameLayout layout;
        // Id -1000 marks a cell view built by this adapter
        if (reuse == null || reuse.getId() != -1000)
        {
            layout = new FrameLayout(owner.context);
            layout.setId(-1000);
            icon = new ImageView(owner.context);
            // The border stroke is as wide as the density value, so it scales with the same factor
            // used for every other size in the cell.
            ShapeDrawable border = new ShapeDrawable(new RectShape());
            Paint paint = border.getPaint();
            paint.setAntiAlias(true);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(BaseActivity.instance.density);
            paint.setStyle(Paint.Style.STROKE);
            icon.setBackgroundDrawable(border);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            // The icon fills the whole cell (-1 is MATCH_PARENT on both sides), and the other
            // children are layered over it.
            layout.addView(icon, -1, -1);
            title = new TextView(owner.context);
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // The view must be selected for MARQUEE ellipsizing to scroll a long name; detail does
            // the same below.
            title.setSelected(true);
            title.setShadowLayer(BaseActivity.instance.density, 0, BaseActivity.instance.density, Color.WHITE);
            title.setSingleLine();
            title.setTextColor(-16777088);
            title.setTextSize(15);
            title.setTypeface(AppConstants.toolbarFont, Typeface.NORMAL);
            // The title wraps its content (-2) and sits at bottom centre.
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            layout.addView(title, titleParams);
            check = new ImageView(owner.context);
            check.setScaleType(ImageView.ScaleType.CENTER);
            // The check mark has no gravity, so FrameLayout places it at the top-left corner over
            // the icon.
            layout.addView(check, -2, -2);
            overlay = new FrameLayout(owner.context);
            overlay.setBackgroundColor(-1427050256);
            // The strip is full width and 20 density units high, pinned to the bottom. It is child
            // 3, and the detail text lives inside it rather than in the cell.
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(-1, (int)(20 * BaseActivity.instance.density), Gravity.BOTTOM);
            layout.addView(overlay, overlayParams);
            progress = new ProgressBar(owner.context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            progress.getProgressDrawable().setColorFilter(-32768, PorterDuff.Mode.SRC_IN);
            // The bar is 6 units high with a 16-unit bottom margin, so it spans 16 to 22 units
            // above the bottom edge. That straddles the top of the 20-unit strip.
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(-1, (int)(6 * BaseActivity.instance.density), Gravity.BOTTOM);
            progressParams.bottomMargin = (int)(16 * BaseActivity.instance.density);
            layout.addView(progress, progressParams);
            detail = new TextView(owner.context);
            detail.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            detail.setSelected(true);
            detail.setShadowLayer(BaseActivity.instance.density, 0, BaseActivity.instance.density, Color.WHITE);
            detail.setSingleLine();
            detail.setTextColor(Color.DKGRAY);
            detail.setTextSize(12);
            detail.setTypeface(AppConstants.buttonFont, Typeface.NORMAL);
            FrameLayout.LayoutParams detailParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // Lifts the detail text one density unit off the bottom of the strip.
            detailParams.bottomMargin = (int) BaseActivity.instance.density;
            overlay.addView(detail, detailParams);
        }
        else
        {
            // The indexes follow the build order: 0 icon, 1 title, 2 check, 3 strip, 4 progress
            // bar. Detail is child 0 of the strip.
            layout = (FrameLayout) reuse;
            icon = (ImageView) layout.getChildAt(0);
            title = (TextView) layout.getChildAt(1);
            check = (ImageView) layout.getChildAt(2);
            overlay = (FrameLayout) layout.getChildAt(3);
            progress = (ProgressBar) layout.getChildAt(4);
            detail = (TextView) overlay.getChildAt(0);
        }
        try
        {
            FileItem item = (FileItem) owner.items.get(position);
            if (item != null)
            {
                title.setVisibility(View.VISIBLE);
                // The title is handed to bindIcon along with the icon; the boolean it returns is
                // not used in the grid.
                owner.bindIcon(position, icon, item, title);
                title.setTextColor(-16777088);
                title.setText(item.name);
                check.setImageResource(item.checked ? R.drawable.mt_032_check_circle_white_orange : R.drawable.mt_032_circle_white);
                // Check marks mirror the selection bar's visibility, so they appear only while
                // that bar is shown.
                check.setVisibility(owner.selectionBar.getVisibility());
                // Because && binds tighter than ||, this branch runs when there is no transfer, or
                // when the state is above 4 and selectMode is nonzero. For example, state 5 with
                // selectMode 0 still shows progress, while state 5 with selectMode 2 clears it.
                if (item.transfer == null || item.transfer.state > 4 && owner.selectMode != 0)
                {
                    // Dropping the transfer makes later binds of this item take this branch
                    // directly.
                    item.transfer = null;
                    progress.setVisibility(View.GONE);
                    overlay.setVisibility(View.INVISIBLE);
                }
                else
                {
                    title.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.VISIBLE);
                    // The grid passes null for the size view, since its cells have only one detail
                    // text.
                    if (item.transfer.updateView(owner.context, progress, detail, null, item))
                    {
                        owner.listAdapter.remove(item);
                        // If items remain, the list is redisplayed 50 ms later through
                        // showListRunnable instead of inside this bind.
                        if (owner.adapter.getCount() == 0) owner.handleEmpty();
                        else owner.gridView.postDelayed(owner.showListRunnable, 50);
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // A position outside the item list is only logged. The cell is still sized and
            // returned below, showing whatever it last displayed.
            e.printStackTrace();
        }
        // This runs for every bound position, even when the item lookup failed.
        owner.loadMoreIfNeeded(position);
        layout.setBackgroundColor(Color.WHITE);
        // Both sides use columnWidth, which keeps every cell square.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(owner.columnWidth, owner.columnWidth);
        layout.setLayoutParams(params);
        // The cell's visibility follows the grid view's visibility.
        layout.setVisibility(owner.gridView.getVisibility());
        return layout;
    }
}
