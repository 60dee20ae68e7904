/*
 * Bitmap cache bounded by total kilobytes on API 12 and later, and by entry count below that, so
 * maxSize must be given in the unit that matches the device.
 */
package com.pelralia.camera;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<Object, Object> {

    final ImageLoader owner;

    // Entry size in kilobytes; counts one per entry before API 12
    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        if (Build.VERSION.SDK_INT < 12) {
            return 1;
        } else {
            // Example: a 4,194,304-byte bitmap counts as 4096; a bitmap under 1024 bytes counts as
            // 0.
            return bitmap.getByteCount() / 1024;
        }
    }

    BitmapLruCache(ImageLoader imageLoader, int maxSize) {
        super(maxSize);
        owner = imageLoader;
    }
}
