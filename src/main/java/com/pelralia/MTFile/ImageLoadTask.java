/*
 * Loads one bitmap on a background thread through the owning FileManager's LoadImage and shows it
 * in an ImageView on the UI thread. AsyncLoadImage starts it with a path and the target view as
 * its two parameters.
 */
package com.pelralia.MTFile;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

final class ImageLoadTask extends AsyncTask<Object, Integer, Bitmap>
{
  //  * Public Methods
  ImageLoadTask(FileManager instance)
  {
  	browser = instance;
  }
  //  * Protected Methods
  @Override
  protected final Bitmap doInBackground(Object... param)
  {
// -------------------------------
  String             path;
  Bitmap             result = null;
// -------------------------------
    path = (String) param[0];
    // A null or empty path returns null and leaves imgviewer unset, so onPostExecute changes
    // nothing.
    if (path != null && path.length() > 0)
    {
    	// Kept in a field because onPostExecute receives only the bitmap.
    	imgviewer = (ImageView) param[1];
    	if (imgviewer != null)
    	{
        result = browser.LoadImage(path, 0, 0, null);
    	}
    }
    return result;
  }

  @Override
  protected final void onPostExecute(Bitmap result)
  {
  	// The view is made visible even when loading returned null, in which case its current image is
  	// left in place.
  	if (imgviewer != null)
  	{
      imgviewer.setVisibility(View.VISIBLE);
    	if (result != null)
    	{
        imgviewer.setImageBitmap(result);
    	}
  	}
  }
  //  * Private Members
  private ImageView          imgviewer;
	// Owner
	final FileManager browser;
}
