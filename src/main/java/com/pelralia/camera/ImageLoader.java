/*
 * Keeps a list of image load tasks and an in-memory bitmap cache, runs queued tasks one at a time,
 * and binds loaded bitmaps to image views. startNextIfIdle() calls processQueue() only when no
 * task in the list is running. processQueue() then drops spent tasks from the head and starts the
 * first pending one. applyBitmap() shows a bitmap cropped to fill, or falls back to a centred
 * default icon.
 */
package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImageLoader
{
  public AsyncImageLoader imageSource;
  public LruCache<Object, Object> bitmapCache;
  public List tasks;
  
  public static void applyBitmap(Bitmap bitmap, ImageView imageView, View container, int defaultIconID)
  {
    if (bitmap != null)
    {
      imageView.setImageBitmap(bitmap);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // The container is hidden only when a real bitmap is shown; with no bitmap it keeps its
      // state, and a defaultIconID of 0 or less leaves the current image in place.
      if (container != null) container.setVisibility(View.INVISIBLE);
    }
    else
    {
      if (defaultIconID > 0) imageView.setImageResource(defaultIconID);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
    }
  }
  
  /**
   * Drops finished tasks from the head of the queue and starts the first pending one.
   */
  @SuppressLint("NewApi")
  public final void processQueue()
  {
    boolean done = false;
    while ( !done)
    {
      try
      {
        // An empty list throws IndexOutOfBoundsException here, which ends the loop through the
        // catch below.
        ImageLoadTask task = (ImageLoadTask)this.tasks.get(0);
        if (task == null) break;
        // An ordinal with no mapping stays 0 and falls to the default branch, so the task is
        // executed.
        switch (getStatusMap()[task.getStatus().ordinal()])
        {
          case 1:
            tasks.remove(0);
            done = tasks.isEmpty();
            break;
            
          case 2:
          default:
            if (Build.VERSION.SDK_INT < 11) task.execute(new Void[0]);
            else task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            done = true;
            break;
            
          case 3:
            // A running head task whose loading flag is already false is dropped like a finished
            // one; otherwise the queue waits for it.
            if (!task.loading)
            {
              tasks.remove(0);
              done = tasks.isEmpty();
              break;
            }
            done = true;
            break;
        }
       
      }
      catch (IllegalStateException ise)
      {
        // execute() on a task that was already started throws IllegalStateException; the queue is
        // left as it is.
        ise.printStackTrace();
        return;
      }
      catch (IndexOutOfBoundsException ioobe)
      {
        ioobe.printStackTrace();
        return;
      }
      catch (UnsupportedOperationException uoe)
      {
        uoe.printStackTrace();
        return;
      }
    }
  }
  
  public ImageLoader()
  {
    this.tasks = new ArrayList();
    // maxMemory()/8192 is an eighth of the heap counted in 1024-byte units: a 64 MB heap gives
    // 8192.
    this.bitmapCache = new BitmapLruCache(this, (int)(Runtime.getRuntime().maxMemory()/8192));
  }

  public final void startNextIfIdle()
  {
    Iterator iter = tasks.iterator();
    while (true)
    {
      if (!iter.hasNext()) 
      {
        processQueue();
        break; 
      }
      // Any running task means the queue is busy, so nothing new is started.
      if (((ImageLoadTask)iter.next()).getStatus() == AsyncTask.Status.RUNNING) break;
    }
  }
  
  private static int[] statusMap;
  
  // Maps AsyncTask.Status ordinals to the cases used in processQueue().
  private static int[] getStatusMap()
  {
    if (statusMap != null) return statusMap;
    int [] map = new int [AsyncTask.Status.values().length];
    // Each constant is caught on its own, so a constant missing at runtime leaves only its own
    // slot at 0.
    try { map[AsyncTask.Status.FINISHED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
    try { map[AsyncTask.Status.PENDING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
    try { map[AsyncTask.Status.RUNNING.ordinal()] = 3; } catch (NoSuchFieldError e) { }
    statusMap = map;
    return statusMap;
  }
}
