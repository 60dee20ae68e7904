/*
 * Builds a thumbnail bitmap for a FileItem on a WebDavFileSystem. It first decodes a stored
 * thumbnail image read through the file system. If that yields nothing, it falls back by type to
 * album art (2), a 75 by 75 image load (3) or a video frame (4). Cancel only reaches the type 3
 * load, the one step that keeps its decode options in a field.
 */
package com.pelralia.MTFile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.AsyncImageLoader;

import java.io.IOException;
import java.io.InputStream;

final class ThumbnailLoader implements AsyncImageLoader {
    final WebDavFileSystem owner;
    /**
     * Non-null only during the LoadImage call, so Cancel has an effect only then.
     */
    protected BitmapFactory.Options decodeOptions;

    ThumbnailLoader(WebDavFileSystem fileSystem) {
        owner = fileSystem;
        decodeOptions = null;
    }

    @Override
    public final void Cancel() {
        if (decodeOptions != null)
            decodeOptions.requestCancelDecode();
    }

    // returns thumbnail
    @Override
    public final Bitmap Load(Object pvParam) {
    	Bitmap            bitmap = null;
    	
        if (pvParam != null) {
        	// pvParam must be a FileItem; any other type throws ClassCastException to the caller.
        	FileItem fileItem = (FileItem)pvParam;
        	
            //Generate thumbnail from local or remote file
        	String            sThumbnailPath = fileItem.getThumbnailPath(false);
        	
        	if (sThumbnailPath != null) {
        		InputStream stream = owner.GetInputStream(sThumbnailPath, null);
        		if (stream != null) {

        	        try {
        	            // decodeStream returns null for data it cannot decode, and that null leads
        	            // to the type-based fallback below.
        	            bitmap = BitmapFactory.decodeStream(stream);
        	            stream.close();
        	        } catch (IOException e) {
        	        	e.printStackTrace();
        	        }
        	        catch (java.lang.OutOfMemoryError e) {
        	        	//Memory allocation failed
        	            e.printStackTrace();
        	        	if (bitmap != null) {
              	            bitmap.recycle();
                	        bitmap = null;
                	        //Reclaims memory
                			System.gc();
        	        	}
        	        }
        	        AppUtils.logSection("hdlrImageLoader:Load",
        		            "\n* Thumbnail: " + sThumbnailPath +
        		            "\n* Result...: " + String.valueOf(bitmap != null));
        		}
        		else
        			bitmap = null;
        	}

    		// Also reached when there is no thumbnail path or the stream could not be opened.
    		if (bitmap == null) {
	        	switch (fileItem.type) {
	        		case 2: {
	        			bitmap = AppUtils.extractAlbumArt(owner.GetAbsolutePath(fileItem.path), false);
	        			break;
	        		}
	        		case 3: {
	        	        	decodeOptions = new BitmapFactory.Options();
		        			// The options object is exposed to Cancel only for the length of this
		        			// load and dropped right after it.
		        			bitmap = owner.LoadImage(fileItem.path, 75, 75, decodeOptions);
	        	        	decodeOptions = null;
	        				break;
	        		}
	        		case 4: {
	    				bitmap = AppUtils.getVideoFrame(owner.GetAbsolutePath(fileItem.path), false);
	    				break;
	        		}
	        		default:
	        			break;
	        	}
    		}
        }
        	
        return bitmap;
    }

}// ThumbnailLoader
