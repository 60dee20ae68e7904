/*
 * Handles a click on the capture control. In mode 0 it processes the captured JPEG frame on a
 * background task; in any other mode it marks the fragment's result as saved and resets the
 * display.
 */
package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

final class CaptureClickListener
  implements View.OnClickListener
{
  CaptureClickListener(CameraFragment frag)
  {
    this.fragment = frag;
  }
  
  final CameraFragment fragment;

  @SuppressLint("NewApi")
  public void onClick(View v)
  {
    if (this.fragment.mode == 0)
    {
      if (this.fragment.frameBuffer != null)
  	  try
  	  {
    	JpegProcessTask procImg = new JpegProcessTask(this);
    	// Before API 11 execute() is the only choice; later versions use the thread pool so the
    	// task runs beside others rather than waiting behind them.
    	if (Build.VERSION.SDK_INT < 11) procImg.execute(new Void[0]);
    	else procImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
      catch (IllegalStateException ise) { ise.printStackTrace(); }
    }
    else
    {
      this.fragment.saved = true;
      this.fragment.resetDisplay();
    }
  }
}
