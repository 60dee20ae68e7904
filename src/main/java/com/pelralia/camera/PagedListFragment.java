/*
 * Builds a form-like list of FormItem rows whose content depends on a page code. loadPage sets
 * pageCode and either starts a load at once or posts loadRunnable after a delay. The load runs
 * prepareLoad off the UI thread, then showList applies pendingMode, reattaches the adapter and
 * shows any pendingNotice once. Footer and item clicks call loadPage, text edits call reload, and
 * focus changes record the input the text watcher writes into.
 */
package com.pelralia.camera;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

public class PagedListFragment extends ListFragment {
    /**
     * Turned off by loadPage for any code other than -2, and by a mode change in showList.
     */
    public boolean canSubmit;
    protected int backgroundColor;
    protected int selectedRow;
    protected int dividerColor;
    protected int extraFlags;
    protected int fallbackCode;
    protected TextView footerView;
    protected int footerShadowColor;
    protected int footerTextColor;
    protected float footerTextSize;
    protected int footerTextStyle;
    final View.OnFocusChangeListener focusListener;
    /**
     * Starts at 2. In modes 1 and 2, Home leaves the screen; above 100, Home loads fallbackCode.
     */
    public int mode;
    protected int lightColor;
    /**
     * From 1000 up, showLoading skips the base loading display.
     */
    public int pageCode;
    /**
     * Shown once as an alert after the next showList, then cleared.
     */
    protected String pendingNotice;
    private final Runnable reloadRunnable;
    protected int savedScrollPos;
    protected int savedScrollTop;
    /**
     * While true, SearchTextWatcher neither updates items nor calls reload.
     */
    boolean ignoreTextChanges;
    protected Typeface typeface;
    /**
     * Applied by showList when it is 2 or more.
     */
    protected int pendingMode;
    protected EditText focusedInput;
    protected int focusedId;
    final View.OnClickListener footerClickListener;
    final TextWatcher textWatcher;
    
    public PagedListFragment() {
        this.footerClickListener = new FooterClickListener(this);
        this.focusListener = new FocusListener(this);
        this.reloadRunnable = new ReloadRunnable(this);
        this.textWatcher = new SearchTextWatcher(this);
    }
    
    private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
    
    /**
     * listCleared is reset after prepareLoad so that LoadTask.onPostExecute calls showList.
     * Example: loadPage(-3, 0) makes showLoading detach the adapter and set listCleared;
     * prepareLoad runs, listCleared becomes false, and the list is shown.
     */
    @Override
    protected void loadInBackground() {
        prepareLoad();
        this.listCleared = false;
    }
    
    protected void reload() {
    }
    
    @Override
    protected void onConnectionRestored() {
        // Loads page -3 after 100 ms. reloadRequested becomes false, so the items are not cleared
        // first.
        loadPage(-3, 100);
    }
    
    /**
     * Example: mode 2 returns false. Mode 50 with listCleared false loads page -3 and returns
     * true, and mode 150 loads fallbackCode instead. While listCleared is true, no load starts,
     * but any mode of 10 or more still returns true.
     */
    @Override
    public boolean isDisplayable() {
        boolean isOwn = true;
        
        if (this.mode >= 10) {
            if (!this.listCleared) {
                if (this.mode <= 100) {
                    isOwn = false;
                }
                loadPage(isOwn ? this.fallbackCode : -3, 0);
            }
            isOwn = true;
        } else {
            isOwn = false;
        }
        
        return isOwn;
    }
    
    @Override
    protected void showLoading() {
        AppUtils.toggleKeyboard(context, listView, false, 0);
        
        // Any footer is removed whenever loading starts; showLoginFooter adds it again.
        if (this.footerView != null && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(this.footerView);
        }
        // Codes from 1000 up skip the base method, so the adapter stays attached and no loading
        // text appears. For -2, listCleared is set first, so the base method keeps the adapter
        // attached but still shows the text.
        if (this.pageCode < 1000) {
            if (this.pageCode == -2) {
                this.listCleared = true;
            }
            super.showLoading();
        }
    }
    
    @Override
    protected void showList() {
        // A pendingMode of 2 drops the focused input. Changing mode turns canSubmit off. Scroll
        // position is reset only when there are items.
        if (this.pendingMode >= 2) {
            if (this.pendingMode == 2) {
                this.focusedId = -1;
                this.focusedInput = null;
            }
            if (this.pendingMode != this.mode) {
                this.canSubmit = false;
                this.mode = this.pendingMode;
            }
            
            if (!items.isEmpty()) {
                this.savedScrollPos = 0;
                this.savedScrollTop = 0;
            }
        }
        super.showList();
        // The notice is shown after super.showList and then cleared, so each notice appears only
        // once.
        if (this.pendingNotice != null) {
            AppUtils.showAlert(context, this.pendingNotice, null);
            this.pendingNotice = null;
        }
    }
    
    /**
     * Adds a small spacer row and a clickable footer with id -2, so a tap calls loadPage(-2, 0)
     * through FooterClickListener. The footer view is reused and removed before it is added again,
     * so the list never holds it twice.
     */
    protected final void showLoginFooter() {
        addSpacerItem(0);
        if (this.footerView == null) {
            this.footerView = new TextView(context);
            this.footerView.setOnClickListener(this.footerClickListener);
        } else {
            this.listView.removeFooterView(this.footerView);
        }

        AppUtils.setStateBackground(this.footerView, 0, this.lightColor, -986896);
        
        this.footerView.setGravity(Gravity.CENTER);
        this.footerView.setMinHeight((int) (BaseActivity.instance.density * 50.0f));
        this.footerView.setId(-2);
        this.footerView.setShadowLayer(BaseActivity.instance.density, 0.0f, BaseActivity.instance.density, this.footerShadowColor);
        this.footerView.setText(com.evvetro.AirBox.R.string._Login);
        this.footerView.setTextColor(this.footerTextColor);
        this.footerView.setTextSize(this.footerTextSize);
        this.footerView.setTypeface(this.typeface, this.footerTextStyle);
        this.listView.addFooterView(this.footerView);
    }
    
    /**
     * Posts reload to the UI thread; the base reload does nothing.
     */
    protected final void reloadOnUiThread() {
        this.activity.runOnUiThread(this.reloadRunnable);
    }
    
    protected final ViewGroup createView(LayoutInflater layoutInflater, Typeface typeface) {
        this.backgroundColor = -1513240;
        this.lightColor = -1;
        this.dividerColor = -2565928;
        this.footerTextColor = -12303292;
        this.footerShadowColor = 0;
        this.footerTextSize = 16.0f;
        this.footerTextStyle = 0;
        
        this.typeface = typeface;
        
        // The adapter is built only once and wraps the same items list, so it keeps its rows when
        // the view is recreated.
        if (this.adapter == null) {
            this.adapter = new FormAdapter(this, this.context, this.items);
        }
        
        // Uses 10 dp padding, and the shorter overload builds no empty view.
        return createView(layoutInflater, AppUtils.getResourceId(context, "mt_032_home_white", "drawable"), this.backgroundColor, 10, this.lightColor, this.dividerColor, false,
                this.scrollListener);
    }
    
    protected final void addItem(int type, int height, String title, int code) {
        this.items.add(new FormItem(this, this.context, type, height, title, code));
    }
    
    /**
     * With a delay, reloadRequested is set only for code -2, so loadPage(-2, 100) clears the items
     * when loadRunnable runs. Without a delay, startLoad never clears them. Either way, nothing
     * starts while listCleared is true.
     */
    public final void loadPage(int pageCode, long delayMillis) {
        this.pageCode = pageCode;
        // Any code other than -2 turns canSubmit off.
        if (this.pageCode != -2) {
            this.canSubmit = false;
        }
        
        if (delayMillis > 0) {
            this.reloadRequested = this.pageCode == -2;
            
            BaseActivity.rootLayout.postDelayed(this.loadRunnable, delayMillis);
        } else {
            startLoad(false);
        }
    }
    
    @Override
    protected final void onItemSelected(Object item) {
        if (item == null) {
            loadPage(-3, 0);
        } else {
            FormItem formItem = (FormItem) item;
            // An item whose action is 0 starts no load.
            if (formItem.action != 0) {
                loadPage(formItem.action, 0);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case -2:
                loadPage(-2, 0);
                consumed = true;
                break;
                
            case android.R.id.home:
                // Modes 1 and 2 leave the screen. Other modes load fallbackCode when above 100, or
                // page -3 otherwise.
                if (this.mode == 2 || this.mode == 1) {
                    BaseActivity.instance.popBackStack(1);
                } else {
                    loadPage(this.mode > 100 ? this.fallbackCode : -3, 0);
                }
                consumed = true;
                break;
                
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
    
    /**
     * The last constructor argument is 5 when height is 0 and 40 otherwise.
     */
    protected final void addSpacerItem(int height) {
        this.items.add(new FormItem(this, this.context, height, height == 0 ? 5 : 40));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starts in mode 2 on page -3, so Home pops the back stack until the mode changes.
        this.mode = 2;
        this.pageCode = -3;
        this.extraFlags = 0;
    }
    
    protected void prepareLoad() {
    }
}
