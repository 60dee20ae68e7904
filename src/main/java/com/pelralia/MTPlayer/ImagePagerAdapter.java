/*
 * Pages through the owning fragment's items, each page a FrameLayout holding an ImageView filled
 * by the fragment's ImageLoader. setPrimaryItem stores the current page's ImageView and index on
 * the fragment. finishUpdate then uses them to post the controls refresh after 100 ms and to show
 * or hide the loading message. It also reloads the current item when its visible ImageView has no
 * drawable.
 */
package com.pelralia.MTPlayer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

final class ImagePagerAdapter extends PagerAdapter{
	final BasePlayerFragment owner;

	ImagePagerAdapter(BasePlayerFragment owner){
		this.owner = owner;
	}
	public final int getCount(){
		return(owner.items == null ? 0 : owner.items.size());
	}
	/**
	 * A page gets an ImageView only when a loader is set and the item id is non-null; otherwise it
	 * stays an empty clickable FrameLayout.
	 */
	public final Object instantiateItem(ViewGroup container, int index){
		FrameLayout layout = new FrameLayout(owner.context);
		layout.setOnClickListener(owner.toggleClickListener);
		container.addView(layout, -1, -1);
		ImageLoader loader = owner.listener;
		try	{	if(loader != null){
					// An out-of-range index is caught and printed, leaving the page without an
					// image.
					Integer itemId = (Integer) owner.items.get(index);
					if(itemId != null){
						ImageView image = new ImageView(owner.context);
						image.setBackgroundColor(0xff000000);
						// playbackState 1 crops the image to fill the page; any other value fits
						// the whole image inside it.
						image.setScaleType(owner.playbackState == 1 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
						image.setVisibility(View.INVISIBLE);
						layout.addView(image, -1, -1);
						owner.listener.loadImage(itemId, image);
					}
				}
			}
		catch(IndexOutOfBoundsException e){e.printStackTrace();}
		return layout;
	}
	/**
	 * Keeps the page's ImageView. A change of page marks it pending, so the next update pass posts
	 * updateControlsRunnable.
	 */
	public final void setPrimaryItem(ViewGroup container, int position, Object object){
		if(object != null){
			FrameLayout layout = (FrameLayout)object;
			owner.titleSource = (ImageView) layout.getChildAt(0);
			if(position != owner.currentIndex)
				owner.pendingIndex = position;
		}
		owner.currentIndex = position;
	}
	public final void finishUpdate(ViewGroup container){
		if(owner.titleSource != null){
			if(owner.currentIndex == owner.pendingIndex){
				owner.pendingIndex = -1;
				container.postDelayed(owner.updateControlsRunnable, 100L);
			}
			if(owner.titleSource.getVisibility() == View.VISIBLE){
				if(owner.retained)
					BaseActivity.instance.hideMessage();
				if(owner.titleSource.getDrawable() == null){
					owner.titleSource.setVisibility(View.INVISIBLE);
					if(!owner.isLoading)
						owner.loadCurrentItem();
				}
			}
			else if(owner.isLoading && owner.retained)
				BaseActivity.instance.showTextMessage(AppUtils.getStringByName(owner.context, "_Loading"));
		}
	}
	public final void destroyItem(ViewGroup container, int position, Object object){
		FrameLayout layout = (FrameLayout)object;
		ImageView title	= (ImageView) layout.getChildAt(0);
		if(title != null){
			// Clearing the bitmap before dropping the views lets go of the page's image reference.
			title.setImageBitmap(null);
		}
		layout.removeAllViews();
		owner.viewPager.removeView(layout);
	}
	public final boolean isViewFromObject(View view, Object object){
		return view.equals(object);
	}
}
