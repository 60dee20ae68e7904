/*
 * Stand-in for the support library's MenuItemCompat under its shrunk name.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class ad {
    /** setShowAsAction(MenuItem, int) */
    public static void a(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }
}
