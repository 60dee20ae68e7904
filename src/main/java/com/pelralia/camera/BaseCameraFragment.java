package com.pelralia.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tracks the host activity, the inflater context and how many menu items it added to
 * BaseActivity's count.
 */
public abstract class BaseCameraFragment extends Fragment {
	public boolean retained;
	protected boolean created;
	public Context context;
	public Activity activity;
	private int menuCount;
	public boolean isDisplayable() { return false; }
	/** Attached to the activity and its views built. */
	public boolean isReady() { return isAdded() && getView() != null; }
	
	/**
	 * Only records the inflater's context; subclasses build the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null means a subclass must build and return the view itself.
		this.context = inflater.getContext();
		return null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 // Each call adds the whole menu size again, and onDestroyOptionsMenu() subtracts only the
		 // last stored size.
		 menuCount = menu.size();
		 BaseActivity.instance.addItemCount(menuCount);
		 super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// created becomes true only after setHasOptionsMenu() returns.
		setHasOptionsMenu(true);
		created = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Removes this fragment's menu items from the activity's count.
	@Override
	public final void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		BaseActivity.instance.addItemCount(-menuCount);
	}
}
