/*
 * Loads one bitmap for an image view on a background thread. It tries the file cache at the given
 * path first, then the manager's image source, and saves the source's result to that path as JPEG.
 * Any bitmap found is also put in the manager's memory cache under the same path. When the task
 * finishes or is cancelled, the loading flag is cleared and the manager is told to process its
 * queue.
 */
package com.pelralia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.regex.PatternSyntaxException;

public final class ImageLoadTask extends AsyncTask {
    private View container;
    private ImageView imageView;
    final ImageLoader manager;
    /**
     * True from onPreExecute until the task finishes or is cancelled. It is set and cleared only
     * in the UI-thread callbacks.
     */
    boolean loading;
    private String path;
    private int placeholderRes;
    private Object source;
    private int viewId;

    public ImageLoadTask(ImageLoader imageLoader, int viewId, String path, ImageView imageView, View container, int placeholderRes, Object source) {
        this.manager = imageLoader;
        this.viewId = viewId;
        this.path = path;
        this.imageView = imageView;
        this.container = container;
        this.placeholderRes = placeholderRes;
        this.source = source;
    }
    
    /**
     * Static accessors for the view id and path the task was created with.
     */
    public static int getViewId(ImageLoadTask task) {
        return task.viewId;
    }
    
    public static String getPath(ImageLoadTask task) {
        return task.path;
    }
    
    /**
     * Returns null if the path is null or empty, if the cache file is empty, if neither the file
     * nor the source yields a bitmap, or if a caught error occurs. Example: for a missing file
     * with a source set, Load is called, its result is written to the path, and the bitmap is then
     * cached in memory.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        
        if (this.path != null) {
            try {
                if (this.path.length() > 0) {
                    // An empty cache file means the image is known to be unavailable
                    boolean isEmpty = false;
                    
                    File file = new File(this.path);
                    if (file.exists()) {
                        if (file.length() == 0) {
                            isEmpty = true;
                        } else {
                            // A non-empty file that fails to decode leaves bitmap null, so the
                            // image source is tried next.
                            bitmap = BitmapFactory.decodeFile(this.path);
                            AppUtils.logSection("MTImageManagerTask:doInBackground", new StringBuilder("\n* Cache.: ").append(this.path == null ? "<null>" : this.path).append("\n* Result: ").append(String.valueOf(bitmap != null)).toString());
                        }
                    }
                    
                    if (!isEmpty) {
                        // Not in the file cache: load from the source and store it on disk
                        if (bitmap == null && manager.imageSource != null && this.source != null) {
                            bitmap = manager.imageSource.Load(this.source);
                            // The loaded bitmap is written to the path before it is cached in
                            // memory, so a later task for this path can read it from the file.
                            AppUtils.saveBitmapToFile(bitmap, this.path, Bitmap.CompressFormat.JPEG);
                            AppUtils.logSection("MTImageManagerTask:doInBackground", new StringBuilder("\n* Path..: ").append(this.path == null ? "<null>" : this.path).append("\n* Result: ").append(String.valueOf(bitmap != null)).toString());
                        }
                        if (bitmap != null) {
                            // An entry already in the memory cache for this path is kept. The new
                            // bitmap is returned but not stored.
                            if (manager.bitmapCache.get(this.path) == null) {
                                manager.bitmapCache.put(this.path, bitmap);
                                AppUtils.logSection("MTImageManagerTask:doInBackground", new StringBuilder("\n* SaveMem: ").append(this.path == null ? "<null>" : this.path).append("\n* Result.: ").append(String.valueOf(bitmap != null)).toString());
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // After an out-of-memory error, any bitmap already obtained is recycled and
                // dropped, so the view receives null.
                if (bitmap != null) {
                    bitmap.recycle();
                    System.gc();
                    bitmap = null;
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            }
        }
        
        return bitmap;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBitmap();
    }
    
    @Override
    protected final void onCancelled() {
        // Cancelling also asks the shared image source to stop, then lets the manager move on to
        // its queue.
        if (manager.imageSource != null) {
            manager.imageSource.Cancel();
        }
        loading = false;
        manager.processQueue();
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // The view may have been reused for another path while loading. The bitmap is applied only
        // if the view's tag, which must be a String or null, still equals this path.
        if (TextUtils.equals((String) this.imageView.getTag(), this.path)) {
            ImageLoader.applyBitmap(bitmap, this.imageView, this.container, this.placeholderRes);
        }
        // The flag is cleared before processQueue, so it is already false when the queue is
        // processed.
        loading = false;
        this.manager.processQueue();
    }
    
    @Override
    protected final void onPreExecute() {
        loading = true;
    }
    
    @Override
    protected final void onProgressUpdate(Object[] progress) {
        // The placeholder is shown only for a positive resource id. The scale type is set to
        // CENTER either way.
        if (placeholderRes > 0) {
            imageView.setImageResource(placeholderRes);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }
}
