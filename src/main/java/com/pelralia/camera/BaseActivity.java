/*
 * Abstract activity that builds its whole view tree in code and runs a two-part startup. onCreate
 * sets the lock-screen and fullscreen window flags and sets pendingLoads to 2. initLayout creates
 * contentLayout with a left and right panel, posts HideSplashRunnable after splashDelay and starts
 * InitTask, and each of those calls onLoadFinished once; when the count reaches zero the startup
 * look is cleared and resumeEnabled is set 200 ms later. onPostCreate posts SetupOverlayRunnable,
 * which builds the overlay used by the showMessage methods, so contentLayout must already exist by
 * then. Fragments go into container 1002 on tablets and 1001 otherwise.
 */
package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvetro.AirBox.R;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to the activity in onCreate and never cleared; isTablet, update and the dialog and
     * resource helpers read it, so it points at the most recently created activity.
     */
    public static BaseActivity instance;
    public static String currentMessage = null;
    /**
     * The same frame as contentLayout once initLayout has run; null before that.
     */
    public static FrameLayout rootLayout = null;

    /**
     * Each runnable is made once per activity and reused, so every post hands the same object to
     * the view or UI thread.
     */
    private final Runnable hideRunnable = new ClearMessageRunnable(this);
    private final Runnable showMessageRunnable = new ShowMessageRunnable(this);
    private final Runnable layoutRunnable = new UpdateLayoutRunnable(this);

    /**
     * Applied to contentLayout in onLoadFinished, where it replaces the startup background image.
     */
    private int backgroundColor;
    /**
     * Created in initLayout and reused by updateTitleLayout, which changes its gravity and
     * reapplies it to the custom title view.
     */
    private ActionBar.LayoutParams titleParams;
    private int iconRes;
    /**
     * Startup background drawables; updateLayout picks one by orientation until resumeEnabled
     * becomes true.
     */
    private int landscapeBackground;
    /**
     * False until initLayout sets it, so before then setFullscreen touches the action bar only
     * when going fullscreen, and updateTitleLayout leaves it alone.
     */
    private boolean hasActionBar;
    private LinearLayout rightPanel;
    private int orientation;
    private int portraitBackground;

    protected BaseCameraFragment mainFragment;
    protected FrameLayout contentLayout;
    protected boolean busy;
    public boolean exitImmediately;
    protected boolean exitConfirm;
    /**
     * Count of menu items added through addItemCount; updateTitleLayout uses it to choose the
     * title gravity.
     */
    protected int itemCount;
    protected Menu optionsMenu;
    /**
     * Startup events still outstanding. onCreate sets it to 2, one for the splash timer and one
     * for InitTask, and each of those calls onLoadFinished once.
     */
    protected int pendingLoads;
    /**
     * False until 200 ms after the last startup load. It gates the restoring of mainFragment in
     * onResume and the orientation background swap in updateLayout.
     */
    protected boolean resumeEnabled;
    /**
     * Milliseconds initLayout waits before posting HideSplashRunnable.
     */
    protected long splashDelay;
    /**
     * Overlay views built by SetupOverlayRunnable. They are null until it runs, and showMessage
     * returns early while messageBox is null.
     */
    FrameLayout overlay;
    LinearLayout messageBox;
    ShapeDrawable messageBackground;
    ProgressBar spinner;
    TextView messageText;
    ImageView topImage;
    ImageView bottomImage;
    TextView titleView;
    int titleColor;
    /**
     * Chooses the fragment container: 1002, the right panel, when true, and 1001, the left panel,
     * otherwise.
     */
    protected boolean tablet;
    LinearLayout leftPanel;
    /**
     * Text handed from setMessage to ShowMessageRunnable.
     */
    String message;
    /**
     * Message position: 1001 means bottom, 1002 centre and 1003 top; any other positive value is a
     * dp distance from the top and any negative value a dp distance from the bottom.
     */
    int messageOffset;
    /**
     * Display density from SetupOverlayRunnable, zero until it runs. screenHeight and screenWidth
     * are contentLayout's size in pixels from updateLayout, zero before the view is laid out.
     */
    public float density;
    public int screenHeight;
    public int screenWidth;

    public static boolean allowsRotation() {
        return true;
    }

    public static boolean isTablet() {
        // False whenever no activity has been created yet.
        return instance != null && instance.tablet;
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    /** Measures the screen again; returns isTablet(). */
    public static boolean update() {
        if (instance != null)
            instance.updateLayout();
        return isTablet();
    }

    public static boolean isEmbedded() {
        return false;
    }

    /**
     * Sets the overlay's padding so that the message box, laid out inside the full-screen overlay,
     * lands where messageOffset asks. It needs overlay as well as messageBox; SetupOverlayRunnable
     * builds the two together.
     */
    private void positionMessageBox() {
        if (messageBox != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageBox.getLayoutParams();
            if (layoutParams != null) {
                // Half of the message box's minimum size, taken off the vertical padding
                int trim = (int) (density * 120.0F / 2.0F);
                int padding = (int) (20.0F * density);

                int top = padding;
                int bottom = padding;
                layoutParams.gravity = Gravity.CENTER;

                switch (messageOffset) {
                    // Anchors the box a quarter of the screen up from the bottom. With
                    // screenHeight 1600 and density 2, bottom is 400 and the bottom padding
                    // becomes 400 - 120 = 280 px.
                    case 1001: //BOTTOM
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        bottom = screenHeight / 4;
                        break;
                    // Centred: trim is dropped, so all four sides keep the plain 20 dp padding.
                    case 1002: //CENTER
                        trim = 0;
                        break;
                    case 1003: //TOP
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        top = screenHeight / 4;
                        break;
                    default:
                        // Custom offsets are in dp: an offset of 50 at density 2 gives top = 100
                        // px before trim is taken off.
                        if (messageOffset > 0) {
                            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            top = (int) (messageOffset * density);
                            break;
                        } else if (messageOffset < 0) {
                            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            // Negated so that a negative offset yields a positive pixel distance
                            // from the bottom.
                            bottom = (int) (messageOffset * density * -1.0F);
                            break;
                        }
                }
                // With density 2 and the default offset of -80: trim = 120, padding = 40 and
                // bottom = 160, so the bottom padding is 40.
                overlay.setPadding(padding, top - trim, padding, bottom - trim);
                // Asks for a new layout so that the changed gravity takes effect.
                messageBox.requestLayout();
            }
            return;
        }
    }

    public final void slideMessageBox(int fromDegrees, int toDegrees) {
        // Animates messageBox from fromDegrees to toDegrees through AppUtils.rotateView, with a
        // 300 ms duration.
        AppUtils.rotateView(messageBox, fromDegrees, toDegrees, false, 300L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Left to subclasses
    }

    @Override
    public void onBackPressed() {
        boolean isRoot = false;
        boolean handled = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if ((fragments != null) && (!fragments.isEmpty())) {
                int i = fragments.size();
                i--;
                while (i >= 0) {
                    try {
                        // The cast requires every fragment reached to be a BaseCameraFragment.
                        BaseCameraFragment fragment = (BaseCameraFragment) fragments.get(i);
                        if (fragment != null) {
                            handled = fragment.isDisplayable();
                            isRoot = i == 0;
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        break;
                    }
                    i--;
                }
            }
        }

        // When the press is unhandled at the root, exitImmediately sends the task to the back, and
        // exitConfirm asks first through a dialog whose callback finishes the activity. In every
        // other case, including non-root fragments, the default back handling runs.
        if (!handled) {
            boolean consumed = true;
            if (isRoot) {
                if (exitImmediately) {
                    moveTaskToBack(true);
                } else if (exitConfirm) {
                    AppUtils.showConfirmDialog(instance, AppUtils.getStringByName(instance, "_ConfirmExit"), null,
                            null, null, null, new ExitConfirmCallback(this));
                } else {
                    consumed = false;
                }
            } else {
                consumed = false;
            }
            if (!consumed) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // updateLayout reads contentLayout's width and height, so it runs 250 ms later, giving the
        // view time to be laid out for the new configuration.
        contentLayout.postDelayed(layoutRunnable, 250L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.instance = this;
        // The same flags serve as value and mask, so the window shows over the lock screen, turns
        // the screen on and dismisses the keyguard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Runs before initLayout, so contentLayout is null and no layout update is posted.
        // hasActionBar is still false, but fullscreen set to true still hides the action bar.
        setFullscreen(true, true);
        pendingLoads = 2;
        splashDelay = 2000L;
        exitConfirm = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for updateTitleLayout, which counts its visible items.
        optionsMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        mainFragment = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        System.gc();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs 100 ms later so that contentLayout has a measured size when SetupOverlayRunnable
        // reads it; initLayout must already have created contentLayout.
        contentLayout.postDelayed(new SetupOverlayRunnable(this), 100L);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after startup has finished: if the fragment manager holds no fragments,
        // mainFragment is shown again through replaceFragment.
        if (resumeEnabled) {
            int fragmentCount = 0;
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments != null) {
                    fragmentCount = fragments.size();
                }
            }
            if ((fragmentCount == 0) && (mainFragment != null)) {
                AppUtils.logSection("onResume", "Show fragMain");
                replaceFragment(mainFragment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the view tree only once. Later calls find contentLayout already set and only reapply
     * the full-sensor orientation.
     */
    protected final void initLayout() {
        orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
        setRequestedOrientation(orientation);
        if (contentLayout == null) {
            portraitBackground = R.drawable.main_bg;
            landscapeBackground = R.drawable.main_bg_land;
            backgroundColor = Color.BLACK;
            hasActionBar = true;
            messageOffset = -80;
            iconRes = R.drawable.ic_launcher;
            contentLayout = new FrameLayout(this);
            rootLayout = contentLayout;
            // portraitBackground was set to a resource id just above, so the image branch is taken
            // here; the colour branch covers a zero id.
            if (portraitBackground > 0) {
                contentLayout.setBackgroundResource(portraitBackground);
            } else {
                contentLayout.setBackgroundColor(Color.BLACK);
            }
            setContentView(contentLayout);
            // The bar starts hidden; onLoadFinished shows it through setFullscreen(false, false)
            // once startup ends.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
                actionBar.setBackgroundDrawable(new ColorDrawable(0xFFFF8000));
                actionBar.setIcon(iconRes);
                titleParams = new ActionBar.LayoutParams(-1);
                titleParams.gravity = Gravity.CENTER;
                titleColor = Color.DKGRAY;
                titleView = new TextView(this);
                titleView.setGravity(Gravity.CENTER);
                titleView.setText(R.string.AppName);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(22F);
                actionBar.setCustomView(titleView, titleParams);
                // The mask 31 covers the five standard display option bits, so any bit not listed
                // here, such as showing the title, is cleared; the custom title view takes the
                // title's place.
                actionBar.setDisplayOptions((iconRes != 0 ? ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP : 0)
                        | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO, 31);
            }
            // A horizontal row fills contentLayout. leftPanel (id 1001) is given full width and
            // rightPanel (id 1002) a weight of 1; these ids are the containers used by
            // replaceFragment and replaceFragmentWithAnim.
            LinearLayout panel = new LinearLayout(this);
            contentLayout.addView(panel, -1, -1);
            leftPanel = new LinearLayout(this);
            leftPanel.setId(1001);
            panel.addView(leftPanel, -1, -1);
            rightPanel = new LinearLayout(this);
            rightPanel.setId(1002);
            panel.addView(rightPanel, new LinearLayout.LayoutParams(-2, -1, 1F));
            // Starts both startup events. Each ends in onLoadFinished, which brings pendingLoads
            // from 2 to 1 and then to 0, in whichever order they finish.
            contentLayout.postDelayed(new HideSplashRunnable(this), splashDelay);
            try {
                // AsyncTask.execute throws IllegalStateException for a task that is already
                // running or finished; a fresh task is made here, and the exception would only be
                // logged.
                new InitTask(this).execute(new Void[0]);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    public final boolean isBusy() {
        return busy;
    }

    public final boolean isOverlayVisible() {
        // Requires overlay, which exists only after SetupOverlayRunnable has run.
        return overlay.getVisibility() == View.VISIBLE;
    }

    public final void clearBusy() {
        busy = false;
    }

    /**
     * Removes up to count fragments from the top of the list. popBackStack is called once per
     * fragment, and each fragment is removed in one transaction that is committed at the end. A
     * count of 0 or 1 still removes one fragment. With 3 fragments and count 2, indexes 2 and 1
     * are removed, and a count above the list size stops after index 0.
     */
    public final void popBackStack(int count) {
        int size = 0;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && (size = fragments.size()) > 0) {
                int i = size - 1;
                int popped = 0;
                while (i >= 0) {
                    try {
                        fragmentManager.popBackStack();
                        BaseCameraFragment cameraFragment = (BaseCameraFragment) fragments.get(i);
                        if (cameraFragment != null) {
                            fragmentTransaction.remove(cameraFragment);
                        }
                        popped++;
                        if (popped < count) {
                            i--;
                            continue;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
            fragmentTransaction.commit();
        }
    }

    /**
     * Removes every fragment the manager holds and puts the new one in the tablet or phone
     * container. No back stack entry is added.
     */
    public final void replaceFragment(Fragment fragment) {
        List<Fragment> fragments;
        if (fragment == null)
            return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null)
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentTransaction != null) {
                    fragments = fragmentManager.getFragments();
                    if ((fragments != null) && (!fragments.isEmpty()))
                        for (Fragment oldFragment : fragments) {
                            if (oldFragment != null)
                                fragmentTransaction.remove(oldFragment);
                        }
                    if (fragment != null)
                        fragmentTransaction.replace(tablet ? 1002 : 1001, fragment);
                    fragmentTransaction.commit();
                    return;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
    }

    /**
     * Unlike replaceFragment, this keeps the other fragments and adds a back stack entry, so back
     * reverses the change with the pop animations. animType 1 slides in from the left, 2 from the
     * top, 3 from the bottom and any other value from the right. setCustomAnimations takes enter,
     * exit, pop enter and pop exit in that order, and each is looked up by resource name.
     */
    public final void replaceFragmentWithAnim(Fragment fragment, int animType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction != null) {
                // With a null fragment, an empty transaction is committed.
                if (fragment != null) {
                    switch (animType) {
                        case 1:
                            fragmentTransaction.setCustomAnimations(AppUtils.getResourceId(instance, "mt_slide_in_from_left", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_right", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_in_from_right", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_left", "anim"));
                            break;
                        case 2:
                            fragmentTransaction.setCustomAnimations(AppUtils.getResourceId(instance, "mt_slide_in_from_top", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_bottom", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_in_from_bottom", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_top", "anim"));
                            break;
                        case 3:
                            fragmentTransaction.setCustomAnimations(AppUtils.getResourceId(instance, "mt_slide_in_from_bottom", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_top", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_in_from_top", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_bottom", "anim"));
                            break;
                        default:
                            fragmentTransaction.setCustomAnimations(AppUtils.getResourceId(instance, "mt_slide_in_from_right", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_left", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_in_from_left", "anim"),
                                    AppUtils.getResourceId(instance, "mt_slide_out_to_right", "anim"));
                            break;
                    }
                    fragmentTransaction.replace(tablet ? 1002 : 1001, fragment);

                    fragmentTransaction.addToBackStack(null);
                }

                fragmentTransaction.commit();
            }
            return;
        }
    }

    @SuppressLint("NewApi")
    public final void setFullscreen(boolean fullscreen, boolean immersive) {
        if (hasActionBar || fullscreen) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                if (fullscreen || immersive) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
        }

        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View view = getWindow().getDecorView();
            if (view != null) {
                int visibility = View.SYSTEM_UI_FLAG_VISIBLE;
                if (fullscreen) {
                    if (immersive) {
                        visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    } else {
                        visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                    }
                }
                view.setSystemUiVisibility(visibility);
            }
        }
        // Re-measures 250 ms later; this is skipped during onCreate, before contentLayout exists.
        if (contentLayout != null)
            contentLayout.postDelayed(layoutRunnable, 250L);
    }

    public final void hideMessage() {
        // A null message keeps the current text and an offset of 0 keeps the position, so only the
        // overlay is hidden.
        showMessage(null, 0, false);
    }

    public final void postHideMessage() {
        // Can be called from any thread; runOnUiThread runs hideMessage on the UI thread.
        runOnUiThread(hideRunnable);
    }

    protected void prepareData() {
        // Runs in the background during startup; subclasses load their data here
    }

    protected void onLoadFinished() {
        // Called once by the splash timer and once by InitTask. Only the call that brings the
        // count to zero or below clears the startup look.
        pendingLoads--;
        if (pendingLoads <= 0) {
            if (topImage != null)
                topImage.setVisibility(View.GONE);
            if (bottomImage != null)
                bottomImage.setVisibility(View.GONE);
            contentLayout.setBackgroundColor(backgroundColor);
            // The empty text hides the label and the box background and recentres the box, with
            // the overlay hidden.
            showMessage("", 1002, false); //ALIGN_CENTER
            // Leaves fullscreen, which also shows the action bar.
            setFullscreen(false, false);

            contentLayout.postDelayed(new EnableResumeRunnable(this), 200L);
        }
    }

    public void enableResume() {
        resumeEnabled = true;
    }

    public final void setExitImmediately(boolean enabled) {
        exitImmediately = enabled;
    }

    public final void setIcon(int res_id) {
        ActionBar actionBar = getSupportActionBar();
        // Zero falls back to the launcher icon chosen in initLayout.
        if (actionBar != null)
            actionBar.setIcon(res_id == 0 ? iconRes : res_id);
    }

    public final void setMessage(String message) {
        // The text is read from the field when the runnable runs, so if several calls arrive
        // before it runs, each run shows the last text.
        this.message = message;
        runOnUiThread(showMessageRunnable);
    }

    public final void setOverlayClickable(boolean clickable) {
        if (overlay != null) {
            overlay.setClickable(clickable);
        }
    }

    public final void addItemCount(int count) {
        // count may be negative; the title gravity is recomputed at once.
        itemCount += count;
        updateTitleLayout();
    }

    public final void showTextMessage(String message) {
        showMessage(message, 0, true);
    }

    public final void showMessageRes(int message_id) {
        // An id of 0 passes null, which leaves the current text in place and just shows the
        // overlay.
        showMessage(message_id == 0 ? null : getString(message_id), 0, true);
    }

    public final void showLocalizedMessage(String string_name) {
        // The text is looked up by resource name through AppUtils.
        showMessage(AppUtils.getStringByName(instance, string_name), 0, true);
    }

    public final void showMessage(String message, int offset, boolean show) {
        // Returns without any change before SetupOverlayRunnable has built the box, or when
        // AppUtils reports another app on top.
        if ((messageBox == null) || (AppUtils.isAnotherAppOnTop(instance))) {
            return;
        }
        // Stops any running rotation or other animation on the box first.
        messageBox.clearAnimation();
        // null leaves the text as it is. An empty string shows the spinner alone, without the
        // rounded background; any other text shows both label and background.
        if (message != null) {
            messageText.setText(message);
            if (message.length() == 0) {
                messageBox.setBackgroundResource(0);
                messageText.setVisibility(View.GONE);
            } else {
                messageBox.setBackgroundDrawable(messageBackground);
                messageText.setVisibility(View.VISIBLE);
            }
        }
        // An offset of 0 keeps the last position; any other value is stored and applied at once.
        if (offset != 0) {
            messageOffset = offset;
            positionMessageBox();
        }
        overlay.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    /**
     * In portrait with more than one visible item, the title moves to the left and is centred
     * vertically; otherwise it is centred. With itemCount 3 and a menu showing 2 of its items,
     * visibleCount is 2, so a portrait title goes to the left.
     */
    public final void updateTitleLayout() {
        if (hasActionBar) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                int visibleCount = 0;
                // Menu items are counted only when itemCount is above 1 and the menu exists;
                // otherwise itemCount stands in for the count.
                if ((itemCount > 1) && (optionsMenu != null)) {
                    try {
                        for (int j = 0; j < optionsMenu.size(); j++) {
                            MenuItem menuItem = optionsMenu.getItem(j);
                            if ((menuItem != null) && (menuItem.isVisible()))
                                visibleCount++;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        visibleCount = itemCount;
                    }
                } else {
                    visibleCount = itemCount;
                }
                titleParams.gravity = (AppUtils.isPortrait(this)) && (visibleCount > 1) ? Gravity.CENTER_VERTICAL | Gravity.LEFT : Gravity.CENTER;

                // Reapplied with setCustomView so that the changed gravity is used.
                View view = actionBar.getCustomView();
                if (view != null)
                    actionBar.setCustomView(view, titleParams);
            }
        }
    }

    public final void updateLayout() {
        // Background images follow orientation only during startup; after that, the plain colour
        // set by onLoadFinished stays.
        if (!resumeEnabled) {
            int background = AppUtils.isPortrait(this) ? portraitBackground : landscapeBackground;
            if (background > 0)
                contentLayout.setBackgroundResource(background);
        }
        updateTitleLayout();

        Object layoutObject = null;
        // Pixel size of contentLayout, which is 0 before it is laid out. With a height of 1600,
        // topImage gets a top margin of 400 and bottomImage a bottom margin of 200.
        screenHeight = contentLayout.getHeight();
        screenWidth = contentLayout.getWidth();
        if (topImage != null) {
            layoutObject = topImage.getLayoutParams();
            if (layoutObject != null)
                ((FrameLayout.LayoutParams) layoutObject).topMargin = (screenHeight / 4);
        }
        if (bottomImage != null) {
            layoutObject = bottomImage.getLayoutParams();
            if (layoutObject != null)
                ((FrameLayout.LayoutParams) layoutObject).bottomMargin = (screenHeight / 8);
        }
        // layoutObject holds the last image params looked up, and a layout pass is requested only
        // when they were found.
        if (layoutObject != null)
            contentLayout.requestLayout();
        // overlay is null on the first call from SetupOverlayRunnable, so the box is positioned
        // only on later calls.
        if (overlay != null)
            positionMessageBox();
    }
}
