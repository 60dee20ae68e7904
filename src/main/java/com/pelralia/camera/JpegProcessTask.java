/*
 * Decodes the fragment's captured JPEG bytes on a background thread, rotates them to the
 * fragment's current orientation and writes the result as JPEG to the fragment's recording file. A
 * processing message is shown before the work starts, and the display is reset after it ends. The
 * listener only supplies the fragment, whose frameBuffer, orientation, recordingFile and activity
 * are read.
 */
package com.pelralia.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

final class JpegProcessTask extends AsyncTask
{
  JpegProcessTask(CaptureClickListener listener)
  {
    this.listener = listener;
  }
  
  final CaptureClickListener listener;
  
  protected void onPreExecute()
  {
    BaseActivity.instance.showLocalizedMessage("_Processing");
    BaseActivity.instance.slideMessageBox(0, this.listener.fragment.orientation);
  }
  
  private Void processImage()
  {
    Bitmap bitmap = null;
    try
    {
      bitmap = BitmapFactory.decodeByteArray(this.listener.fragment.frameBuffer, 0, this.listener.fragment.frameBuffer.length);
      if (bitmap != null)
      {
        if (this.listener.fragment.orientation != 0)
        {
          // The raw bytes are dropped once decoded and before the rotated copy is made, so less
          // memory is held during rotation; with orientation 0 they are kept.
          this.listener.fragment.frameBuffer = null;
          System.gc();
          int height = bitmap.getHeight();
          int width = bitmap.getWidth();
          Matrix matrix = new Matrix();
          matrix.preRotate(this.listener.fragment.orientation);
          try
          {
            // If this throws IllegalArgumentException or OutOfMemoryError, the assignment never
            // happens and the unrotated bitmap is saved instead.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
          }
          catch (IllegalArgumentException iae)
          {
            iae.printStackTrace();
          }
          catch (OutOfMemoryError oome)
          {
            oome.printStackTrace();
            Activity activity = this.listener.fragment.activity;
            // The dialog is posted to the UI thread because this code runs in the background.
            activity.runOnUiThread(new ShowErrorDialogTask(activity, "_ErrorOutOfMemory"));
          }
        }
        if (bitmap != null) AppUtils.saveBitmapToFile(bitmap, this.listener.fragment.recordingFile, Bitmap.CompressFormat.JPEG);
      }
    }
    catch (OutOfMemoryError oome)
    {
      oome.printStackTrace();
    }
    if (bitmap != null)
    {
      // Only the bitmap last held in the variable is recycled, whether or not saving succeeded.
      bitmap.recycle();
      System.gc();
    }
    return null;
  }

  @Override
  protected Object doInBackground(Object ... params) {
	return processImage();
  }

  protected void onPostExecute(Object result)
  {
    // Runs on the UI thread after processing, whatever the outcome.
    this.listener.fragment.resetDisplay();
  }
}
