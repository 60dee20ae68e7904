/*
 * Draws each row of the fragment's items as a TextView, styled from the row's PageItem code and
 * level. A non-zero code shows the title; a non-zero level also sets it as the left icon and adds
 * a disclosure arrow, otherwise the row gets a light gray background. Code 0 with level 0 shows
 * the file service status text, and code 0 with a non-zero level becomes a thin blank row.
 */
package com.evvetro.AirBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.PageItem;

import java.util.List;

final class MenuAdapter extends ArrayAdapter {

	final MainMenuFragment owner;

	MenuAdapter(MainMenuFragment owner, Context context, List list) {

		super(context, 0, list);
		this.owner = owner;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		TextView view = null;
		// Only views with id -1000 are reused; any other recycled view is dropped and a fresh
		// TextView built.
		if (convertView != null)
			if (convertView.getId() == -1000)
				view = (TextView) convertView;
			else
				convertView = null;
		if (convertView == null) {
			view = new TextView(owner.context);
			view.setCompoundDrawablePadding(owner.emptyViewPaddingH);
			view.setId(-1000);
			view.setPadding(owner.emptyViewPaddingH, owner.emptyViewPaddingV, 0, owner.emptyViewPaddingV);
			view.setShadowLayer(BaseActivity.instance.density, 0.0F, BaseActivity.instance.density, Color.TRANSPARENT);
			view.setTextColor(Color.DKGRAY);
			view.setTextSize(17F);
			view.setTypeface(AppConstants.condensedFont, Typeface.NORMAL);
		}
		if (view != null)
			try {
				// owner.items is the list this adapter was built with, so positions match.
				final PageItem item = (PageItem) owner.items.get(position);
				if (item != null) {
					int bgdColor = Color.TRANSPARENT;
					int gravity = Gravity.CENTER;
					int leftDrawable = 0;
					int rightDrawable = 0;
					int viewHeight = owner.emptyViewHeight;
					if (item.code != 0) {
						view.setText(item.title);
						if (item.level != 0) {
							gravity = Gravity.CENTER_VERTICAL;
							leftDrawable = item.level;
							rightDrawable = R.drawable.mt_032_disclosure_gray;
						} else
							bgdColor = 0xFFE8E8E8;
					} else if (item.level == 0) {
						view.setText(AppMain.fileService == null ? "" : AppMain.fileService.getStatusText());
						bgdColor = Color.TRANSPARENT;
						gravity = Gravity.CENTER;
						leftDrawable = 0;
					} else {
						// separator row
						BaseActivity.isPhone();
						gravity = Gravity.CENTER_VERTICAL;
						leftDrawable = 0;
						// 4 dp tall, e.g. 8 pixels at density 2.0, instead of the normal row
						// height.
						viewHeight = (int) (4.0F * BaseActivity.instance.density);
						bgdColor = 0xFFE0E0E0;
						view.setText("");
					}
					AppUtils.setStateBackground(view, bgdColor, Color.WHITE, Color.TRANSPARENT);
					view.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);
					view.setGravity(gravity);
					view.setHeight(viewHeight);
				}
			} catch (final IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		return view;
	}
}
