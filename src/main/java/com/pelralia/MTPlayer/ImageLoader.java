/*
 * Index-keyed image callbacks; ImagePagerAdapter calls loadImage to fill each page's ImageView.
 */
package com.pelralia.MTPlayer;

import android.widget.ImageView;

public interface ImageLoader {
	void	cancelLoad	(int nIndex);
	String	getUrl		(int nIndex);
	void	loadImage	(int nIndex, ImageView image);
	void	prefetch	(int nIndex);
}
