/*
 * Stand-in for the support library's ViewPager: shows the adapter's current page alone, and moves
 * to another page with setCurrentItem or a horizontal swipe. As in the real one, the first page is
 * made at the first measure, so a setCurrentItem before that only picks the page.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PagerAdapter adapter;
    private PageTransformer transformer;
    private Object currentPage;
    private int currentItem;
    private boolean firstLayout = true;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Unlike the library's ViewPager, which keeps pages whose getItemPosition reports them
            // unchanged, any data change here destroys and re-creates the current page.
            if (!firstLayout)
                showPage(Math.min(currentItem, Math.max(adapter.getCount() - 1, 0)));
        }
    };
    private final GestureDetector swipes;

    public ViewPager(Context context) {
        super(context);
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY))
                    return false;
                setCurrentItem(currentItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            if (currentPage != null)
                adapter.destroyItem(this, currentItem, currentPage);
            currentPage = null;
        }
        adapter = newAdapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (!firstLayout)
                showPage(0);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Pages outside the adapter's range are ignored. */
    public void setCurrentItem(int item) {
        // The library clamps an out-of-range item to the nearest page instead of ignoring it.
        if (adapter != null && item >= 0 && item < adapter.getCount() && item != currentItem) {
            if (firstLayout)
                currentItem = item;
            else
                showPage(item);
        }
    }

    /** setPageTransformer(reverse, transformer) */
    public void setPageTransformer$382b7817(PageTransformer pageTransformer) {
        transformer = pageTransformer;
    }

    private void showPage(int item) {
        if (currentPage != null)
            adapter.destroyItem(this, currentItem, currentPage);
        currentPage = null;
        currentItem = item;
        if (item < adapter.getCount()) {
            currentPage = adapter.instantiateItem(this, item);
            adapter.setPrimaryItem(this, item, currentPage);
            // Every child gets position 0 here, while the library passes each page's offset from
            // the current one.
            if (transformer != null) {
                for (int i = 0; i < getChildCount(); i++)
                    transformer.transformPage(getChildAt(i), 0f);
            }
        }
        adapter.finishUpdate(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (firstLayout) {
            firstLayout = false;
            if (adapter != null)
                showPage(Math.min(currentItem, Math.max(adapter.getCount() - 1, 0)));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipes.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipes.onTouchEvent(event);
    }
}
