/*
 * Contract for loading a Bitmap from any object, with cancellation.
 */
package com.pelralia.camera;

import android.graphics.Bitmap;

public interface AsyncImageLoader {
    void Cancel();

    Bitmap Load(Object obj);
}
