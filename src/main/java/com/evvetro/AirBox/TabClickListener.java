/*
 * Sets the activity state to the clicked tab's id, styles the tab for that state as selected and
 * the other as unselected, then rebuilds the menu rows. State 2 selects Cloud Drive; any other
 * state selects My Device.
 */
package com.evvetro.AirBox;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.pelralia.camera.BaseActivity;

final class TabClickListener implements View.OnClickListener {

	final MainMenuFragment owner;

	TabClickListener(MainMenuFragment owner) {

		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

		// The ids set in onCreateView are the states: 1 for My Device, 2 for Cloud Drive.
		AppMain.mainActivity.setState(v.getId());
		TextView selectedTab;
		TextView unselectedTab;
		if (AppMain.mainActivity.getState() == 2) {
			selectedTab = owner.cloudDriveTab;
			unselectedTab = owner.myDeviceTab;
		} else {
			selectedTab = owner.myDeviceTab;
			unselectedTab = owner.cloudDriveTab;
		}
		// Tabs are null until onCreateView assigns them, so each is styled only once present.
		if (unselectedTab != null) {
			unselectedTab.setSelected(false);
			unselectedTab.setBackgroundColor(Color.BLACK);
			unselectedTab.setShadowLayer(BaseActivity.instance.density, 0.0F, BaseActivity.instance.density,
					Color.TRANSPARENT);
			unselectedTab.setTextColor(Color.WHITE);
			unselectedTab.setTextSize(17F);
			unselectedTab.setTypeface(AppConstants.mediumFont, Typeface.NORMAL);
		}
		if (selectedTab != null) {
			selectedTab.setSelected(true);
			selectedTab.setBackgroundColor(0xFFE0E0E0);
			selectedTab.setShadowLayer(BaseActivity.instance.density, 0.0F, BaseActivity.instance.density,
					Color.WHITE);
			selectedTab.setTextColor(Color.DKGRAY);
			selectedTab.setTextSize(17F);
			selectedTab.setTypeface(AppConstants.thinFont, Typeface.NORMAL);
		}
		// Runs after setState, since refreshMenu reads getState to pick local or remote rows.
		owner.refreshMenu();
	}
}
