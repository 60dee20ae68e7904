/*
 * Stand-in for the support library's ActionBar under its shrunk name: hands each call to the
 * framework's android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** getCustomView() */
    public final View a() {
        return actionBar.getCustomView();
    }

    /** setIcon(int) */
    public final void a(int resId) {
        actionBar.setIcon(resId);
    }

    /** setDisplayOptions(options, mask) */
    public final void a(int options, int mask) {
        actionBar.setDisplayOptions(options, mask);
    }

    /** setBackgroundDrawable(Drawable) */
    public final void a(Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
    }

    /** setCustomView(View, LayoutParams) */
    public final void a(View view, b params) {
        params.gravity = params.a;
        actionBar.setCustomView(view, params);
    }

    /** show() */
    public final void c() {
        actionBar.show();
    }

    /** hide() */
    public final void d() {
        actionBar.hide();
    }
}
