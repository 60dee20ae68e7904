/*
 * Stand-in for the support library's ActionBar.LayoutParams under its shrunk name; field a is the
 * gravity, handed to the framework's params when the custom view is set.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class b extends ActionBar.LayoutParams {
    public int a;

    public b(int gravity) {
        super(gravity);
        a = gravity;
    }
}
