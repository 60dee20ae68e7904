/*
 * Stand-in for the support library's PagerAdapter, its members under the shrunk names the app
 * implements. Field a is the data-set observable that the ViewPager stand-in watches.
 */
package android.support.v4.view;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public final DataSetObservable a = new DataSetObservable();

    /** getCount() */
    public abstract int a();

    /** instantiateItem(container, position): adds the page's view and returns its key. */
    public abstract Object a(ViewGroup container, int position);

    /** setPrimaryItem(position, key) */
    public abstract void a(int position, Object object);

    /** finishUpdate(container) */
    public abstract void a(ViewGroup container);

    /** destroyItem(key) */
    public abstract void a(Object object);

    /** isViewFromObject(view, key) */
    public abstract boolean a(View view, Object object);
}
