/*
 * Shows a list of items in a ListView and loads them off the UI thread. A load runs through
 * LoadTask: showLoading runs first, detaches the adapter once and sets listCleared.
 * loadInBackground then runs on a worker thread, and showList reattaches the adapter only if
 * listCleared has been reset during the load, as PagedListFragment does. Subclasses override
 * loadInBackground, onItemSelected and onConnectionRestored. Local broadcast receivers are
 * registered in onAttach and removed in onDestroy.
 */
package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListFragment extends BaseCameraFragment {
    /**
     * Set on the first onActivityCreated; later calls show the existing items instead of loading
     * again.
     */
    protected boolean started;
    public ArrayAdapter adapter;
    private final BroadcastReceiver connectionReceiver;
    protected final Runnable goBackRunnable;
    public List items;
    protected final AdapterView.OnItemClickListener itemClickListener;
    public ListView listView;
    protected final Runnable loadRunnable;
    /**
     * Set by showLoading when it detaches the adapter. While it is true, startLoad does nothing
     * and LoadTask skips showList.
     */
    public boolean listCleared;
    private int loadingTextColor;
    public final Runnable notifyRunnable;
    /**
     * Passed as the force flag when loadRunnable runs, so a true value clears the items before the
     * load.
     */
    protected boolean reloadRequested;
    protected int selectedIndex;
    public final Runnable showListRunnable;
    protected final Runnable showLoadingRunnable;
    private final BroadcastReceiver actionReceiver;
    private int emptyTextColor;
    /**
     * Empty-view height and paddings in pixels. They are set from density in onCreate and read
     * when createView builds the empty view.
     */
    public int emptyViewHeight;
    public int emptyViewPaddingH;
    public int emptyViewPaddingV;
    /**
     * Name of the string resource the next showLoading displays. showLoading clears it after use
     * and falls back to "_Loading" when it is null.
     */
    public String pendingMessage;
    
    public ListFragment() {
        this.itemClickListener = new ItemClickHandler(this);
        this.loadRunnable = new LoadRunnable(this);
        this.showListRunnable = new ShowListRunnable(this);
        this.showLoadingRunnable = new ShowLoadingRunnable(this);
        this.goBackRunnable = new GoBackRunnable(this);
        this.notifyRunnable = new NotifyRunnable(this);
        this.actionReceiver = new ActionReceiver(this);
        this.connectionReceiver = new ConnectionReceiver(this);
    }
    
    /**
     * Adds an icon-only action item that is always shown in the action bar. Returns null if the
     * menu gives back no item.
     */
    protected static MenuItem addMenuItem(Menu menu, int itemId, int icon) {
        MenuItem item = menu.add(0, itemId, 0, "");
        if (item != null) {
            item.setIcon(icon);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return item;
        }
        return null;
    }
    
    protected void onConnectionRestored() {
    }
    
    protected void loadInBackground() {
    }
    
    /**
     * The adapter is detached only when listCleared is still false, so a repeated call leaves the
     * list as it is. The message is looked up by resource name and shown in the empty view in the
     * loading color. When retained is true, it is also shown through the activity.
     */
    protected void showLoading() {
        if (!listCleared) {
            listCleared = true;
            listView.setAdapter(null);
        }
        
        String message = AppUtils.getStringByName(context, pendingMessage == null ? "_Loading" : pendingMessage);
        pendingMessage = null;
        
        // getEmptyView returns null when createView was called with a negative empty string id, so
        // only the activity message is updated.
        TextView emptyView = (TextView) listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setText(message);
            emptyView.setTextColor(loadingTextColor);
        }
        
        if (!retained) {
            return;
        }
        
        BaseActivity.instance.showTextMessage(message);
    }
    
    /**
     * Restores the empty-text color, reattaches the adapter and hides the activity message. It
     * does not reset listCleared.
     */
    protected void showList() {
        TextView emptyView = (TextView) listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setTextColor(emptyTextColor);
        }

        listView.setAdapter(adapter);
        notifyDataChanged();
        
        BaseActivity.instance.hideMessage();
    }
    
    protected void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * If items cannot be cleared, the exception is printed and the items stay as they are.
     */
    protected final void clearItems() {
        try {
            items.clear();
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Lets worker-thread code refresh the adapter, since view updates must run on the UI thread.
     */
    public final void notifyDataChangedOnUiThread() {
        activity.runOnUiThread(notifyRunnable);
    }
    
    protected final ViewGroup createView(LayoutInflater layoutInflater, int icon, int bgColor, int padding, int emptyTextBgColor,
            int highlightColor, int loadingTextColor, int emptyStringId, int emptyTextColor, float emptyTextSize, int emptyTextStyle,
            Typeface emptyTextTypeface, boolean scrollable, AbsListView.OnScrollListener onScrollListener) {
        // The context is taken from the inflater before any view is built, because every view
        // below uses it.
        context = layoutInflater.getContext();
        
        this.loadingTextColor = loadingTextColor;
        this.emptyTextColor = emptyTextColor;
        
        if (icon > 0) {
            BaseActivity.instance.setIcon(icon);
        }
        
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setBackgroundColor(bgColor);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        wrapper.setOrientation(LinearLayout.VERTICAL);
        
        if (padding > 0) {
            // Padding is given in dp: with density 2.0 and padding 10, the wrapper gets 20 px on
            // each side.
            int scaledPadding = (int) (BaseActivity.instance.density * (float) padding);
            wrapper.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);
        }
        
        FrameLayout listContainer = new FrameLayout(context);
        
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(bgColor);
        listView.setDivider(new ColorDrawable(-2039584));
        // The divider is one dp high, truncated to whole pixels, so density 1.5 gives 1 px.
        listView.setDividerHeight((int) BaseActivity.instance.density);
        listView.setOnItemClickListener(itemClickListener);
        
        if (onScrollListener != null) {
            listView.setOnScrollListener(onScrollListener);
        }
        
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(highlightColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(highlightColor));
        listView.setSelector(stateListDrawable);
        
        listContainer.addView(listView, -1, -1);
        
        // A negative id means no empty view at all; 0 selects the default "_NoRecord" text
        if (emptyStringId >= 0) {
            TextView emptyView = new TextView(context);
            emptyView.setBackgroundColor(emptyTextBgColor);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setHeight(emptyViewHeight);
            emptyView.setPadding(emptyViewPaddingH, emptyViewPaddingV, emptyViewPaddingH,
                    emptyViewPaddingV);
            emptyView.setShadowLayer(BaseActivity.instance.density, 0.0f,
                    BaseActivity.instance.density, 0);
            
            emptyView.setText(emptyStringId == 0 ? AppUtils.getResourceId(context, "_NoRecord", "string") : emptyStringId);
            emptyView.setTextColor(this.emptyTextColor);
            emptyView.setTextSize(emptyTextSize);
            emptyView.setTypeface(emptyTextTypeface, emptyTextStyle);
            // The empty view starts hidden. The ListView shows it by itself when the adapter is
            // empty or absent.
            emptyView.setVisibility(View.GONE);
            listView.setEmptyView(emptyView);
            
            listContainer.addView(emptyView, -1, -2);
        }
        
        if (scrollable) {
            // A scrollable list takes all remaining height through weight 1; otherwise the
            // container only wraps its content.
            wrapper.addView(listContainer, new LinearLayout.LayoutParams(-1, -1, 1.0f));
        } else {
            wrapper.addView(listContainer, -1, -2);
        }
        return wrapper;
    }
    
    protected final ViewGroup createView(LayoutInflater layoutInflater, int icon, int bgColor,
            int padding, int emptyTextBgColor, int highlightColor, boolean scrollable,
            AbsListView.OnScrollListener onScrollListener) {
        // Passes -1 as the empty string id, so this overload builds no empty view.
        return createView(layoutInflater, icon, bgColor, padding, emptyTextBgColor,
                highlightColor, 0, -1, 0, 0.0f, 0, Typeface.DEFAULT, scrollable,
                onScrollListener);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // One receiver listens for the action named by BaseActivity.currentMessage at attach time,
        // the other for that name with "_CONNECTION" appended.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.activity);
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(this.actionReceiver, new IntentFilter(BaseActivity.currentMessage));
            localBroadcastManager.registerReceiver(this.connectionReceiver, new IntentFilter(new StringBuilder(String.valueOf(BaseActivity.currentMessage)).append("_CONNECTION").toString()));
        }
    }
    
    protected void handleIntent(Intent intent) {
    }
    
    protected void onItemSelected(Object item) {
    }
    
    /**
     * Does nothing while listCleared is true, so a second call before the list is shown starts no
     * second task. With force set, the items are cleared first. From API 11 the task runs on the
     * shared thread pool executor, and an IllegalStateException from starting it is printed and
     * ignored.
     */
    @SuppressLint("NewApi")
    public final void startLoad(boolean force) {
        if (!listCleared) {
            if (force) {
                clearItems();
            }
            
            try {
                AsyncTask loadTask = new LoadTask(this);
                if (Build.VERSION.SDK_INT < 11) {
                    loadTask.execute(new Void[0]);
                } else {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops one back-stack entry and consumes the event.
                BaseActivity.instance.popBackStack(1);
                consumed = true;               
                break;
                
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sizes in pixels: with density 2.0, the height is 100, the vertical padding 10 and the
        // horizontal padding 20.
        float scale = BaseActivity.instance.density;
        this.emptyViewHeight = (int) (scale * 50.0f);
        this.emptyViewPaddingV = (int) (5.0f * BaseActivity.instance.density);
        this.emptyViewPaddingH = this.emptyViewPaddingV * 2;
        this.items = new ArrayList();
        
        // Setting retained here makes showLoading also show its message through the activity.
        this.retained = true;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (!started) {
            started = true;
            // The first load is posted 300 ms after the activity is created, on the shared root
            // layout. A later call with started already set reattaches the kept items.
            BaseActivity.rootLayout.postDelayed(loadRunnable, 300);
        } else {
            showList();
        }
    }
    
    @Override
    public void onPause() {
        // Hides the keyboard and clears the action bar icon before the fragment pauses.
        AppUtils.toggleKeyboard(context, getView(), false, 1);
        
        BaseActivity.instance.setIcon(0);
        
        super.onPause();
    }
    
    @Override
    public final void onDestroyView() {
        // Items stay with the fragment while another screen covers it (the players it opens read
        // them); because started stays true, a recreated view shows them without a new load.
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        // Both receivers registered in onAttach are removed before super.onDestroy.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        if (localBroadcastManager != null) {
            if (this.actionReceiver != null) {
                localBroadcastManager.unregisterReceiver(this.actionReceiver);
            }

            if (this.connectionReceiver != null) {
                localBroadcastManager.unregisterReceiver(this.connectionReceiver);
            }
        }
        
        super.onDestroy();
    }
}
