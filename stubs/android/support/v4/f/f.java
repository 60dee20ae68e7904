/*
 * Stand-in for the support library's LruCache under its shrunk name, over android.util.LruCache;
 * c(value) is the entry size that subclasses override.
 */
package android.support.v4.f;

import android.util.LruCache;

public class f extends LruCache<Object, Object> {

    public f(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return c(value);
    }

    /** sizeOf(value) */
    protected int c(Object value) {
        return 1;
    }
}
