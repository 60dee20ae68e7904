/*
 * Abstract full-screen player fragment that builds its view tree in code: a black frame holding an
 * optional background image, a ViewPager of items and two panels of controls. Items are a list of
 * Integer values. currentIndex decides which buttons are enabled, getNextIndex picks the following
 * index from repeatMode, and loadCurrentItem hands the current item to an ImageLoader once per
 * index. scheduleHide and cancelHide manage a one-shot Timer task that runs hideDelayMs after the
 * last restart, and onResume and onPause start and stop it. A local broadcast receiver is
 * registered in onAttach and removed in onDestroy, and subclasses supply updatePlayer.
 */
package com.pelralia.MTPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.BaseCameraFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public abstract class BasePlayerFragment extends BaseCameraFragment {
    /**
     * Raw list whose entries loadCurrentItem and the share click cast to Integer, so any other
     * element type fails with ClassCastException; setItems fills it with a copy of the caller's
     * list.
     */
    protected List items;
    protected ViewPager viewPager;
    protected ImageView backgroundView;
    protected LinearLayout topPanel;
    protected LinearLayout bottomPanel;
    protected ImageView backButton;
    protected ImageView nextButton;
    protected ImageView previousButton;
    protected ImageView playPauseButton;
    protected ImageView repeatButton;
    protected ImageView screenButton;
    protected ImageView shareButton;
    protected TextView titleView;
    protected ImageView titleSource;
    /**
     * Index of the shown item, or -1 before one is chosen; updateControls enables previous and
     * next from it.
     */
    protected int currentIndex;
    protected int pendingIndex;
    /**
     * Index last handed over by loadCurrentItem; while it equals currentIndex that item is not
     * handed over again, and -1 lets the next call run.
     */
    protected int loadedIndex;
    /**
     * As getNextIndex reads it: 1 wraps to the first item after the last, 2 repeats the current
     * item, 3 picks a random other item, and 0 or any other value gives -1 after the last item.
     */
    protected int repeatMode;
    protected int startIndex;
    protected boolean isLoading;
    protected boolean isPlaying;
    protected boolean isPausedByUser;
    protected boolean isActive;
    /**
     * Set by the share click; the next onPause then skips leaving fullscreen and clears it, and
     * onResume clears it too.
     */
    boolean resumeSuppressed;
    /**
     * Exists only between scheduleHide and cancelHide; a cancelled Timer takes no new tasks, so
     * each schedule builds a new one.
     */
    private Timer hideTimer;
    /**
     * Delay in milliseconds before the scheduled task runs, 5000 after onCreateView; zero or less
     * turns off both the timer and fadeControls.
     */
    protected int hideDelayMs;

    protected int pauseIconId;
    protected int playIconId;
    private PagerAdapter pagerAdapter;
    protected int nextIconId;
    protected int previousIconId;
    protected int backIconId;
    protected int playbackState;
    /**
     * Read by onPause, which treats types 2 and 3 specially; 2 when the argument is absent.
     */
    protected int playerType;
    protected int shuffleIconId;
    protected int shareIconId;
    protected int stopIconId;
    protected int fullScreenIconId;
    protected int normalScreenIconId;
    protected int repeatOffIconId;
    protected int repeatOneIconId;
    protected int repeatAllIconId;
    protected int backgroundResId;
    protected int panelColor;
    /**
     * May be null, in which case loadCurrentItem does nothing.
     */
    protected ImageLoader listener;
    protected final Runnable updateRunnable = new PlayerUpdateRunnable(this);
    private final BroadcastReceiver mediaReceiver = new PlaybackEventReceiver(this);
    private final OnClickListener backClickListener = new ExitClickListener(this);
    private final OnClickListener nextClickListener = new NextClickListener(this);
    final OnClickListener toggleClickListener = new ControlsClickListener(this);
    private final OnClickListener playPauseClickListener = new RefreshClickListener(this);
    private final OnClickListener previousClickListener = new PrevClickListener(this);
    private final OnClickListener repeatClickListener = new RepeatModeClickListener(this);
    private final OnClickListener screenClickListener = new ScaleClickListener(this);
    private final OnClickListener shareClickListener = new PlaylistItemClickListener(this);
    private final ViewPager.PageTransformer pageTransformer = new ZoomPageTransformer(this);
    private final Runnable dismissPlayerRunnable = new PlayerDismissRunnable(this);
    final Runnable fadeOutRunnable = new HideControlsTask(this);
    private final Runnable fadeInRunnable = new ShowControlsTask(this);
    final Runnable updateControlsRunnable = new UpdateTask(this);

    /**
     * Subclass hook run through updateRunnable, for example 300 ms after a configuration change.
     */
    protected abstract void updatePlayer();

    /**
     * Maps numeric player events to the UI: 2 and 6 replay a tap on next or previous so their
     * listeners run, 3 shows the play icon and clears isPlaying, 8 shows it but leaves isPlaying
     * as it was, 4 shows the pause icon and sets isPlaying, and 5 toggles; any other code is
     * ignored.
     */
    protected void handleAction(int action, int extra1, int extra2) {
        switch (action) {
            case 2:
                nextButton.performClick();
                return;
            case 3:
                showPlayButton(true);
                return;
            case 4:
                showPauseButton();
                return;
            case 5:
                togglePlayback();
                return;
            case 6:
                previousButton.performClick();
                return;
            case 8:
                showPlayButton(false);
                return;
            default:
                return;
        }
    }

    /**
     * Refreshes the title and navigation from currentIndex. The title is titleSource's String tag,
     * or empty when there is none. Previous is enabled only above index 0 and next only below the
     * last index, and disabled buttons are drawn at 35% opacity. Resetting loadedIndex to -1 lets
     * the next loadCurrentItem run even for the same index. Example: with 3 items and currentIndex
     * 2, previous stays enabled and next is dimmed.
     */
    @SuppressLint({"NewApi"})
    protected void updateControls() {
        boolean nextEnabled = true;
        boolean enabled;
        this.loadedIndex = -1;
        if (this.titleSource != null) {
            String tag = (String) this.titleSource.getTag();
            TextView textView = this.titleView;
            if (tag == null) {
                tag = "";
            }
            textView.setText(tag);
        }
        ImageView imageView = this.previousButton;
        if (this.currentIndex > 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        imageView.setEnabled(enabled);
        imageView = this.nextButton;
        // With an empty list, size - 1 is -1, so the initial currentIndex of -1 also disables
        // next.
        if (this.currentIndex >= this.items.size() - 1) {
            enabled = false;
        } else {
            enabled = true;
        }
        imageView.setEnabled(enabled);
        this.previousButton.setAlpha(this.previousButton.isEnabled() ? 1.0f : 0.35f);
        if (!this.nextButton.isEnabled()) {
            nextEnabled = false;
        }
        this.nextButton.setAlpha(nextEnabled ? 1.0f : 0.35f);
    }

    /**
     * Only a true argument clears isPlaying; false changes the icon and leaves the flag as it was.
     */
    protected void showPlayButton(boolean pause) {
        if (pause) {
            this.isPlaying = false;
        }
        this.playPauseButton.setImageResource(this.playIconId);
    }

    protected void showPauseButton() {
        this.isPlaying = true;
        this.playPauseButton.setImageResource(this.pauseIconId);
    }

    // Repeat mode 2 keeps the current item, 3 picks a different random one.
    protected final int getNextIndex() {
        int count;
        // A null list counts as zero items.
        if (this.items == null) {
            count = 0;
        } else {
            count = this.items.size();
        }
        switch (this.repeatMode) {
            case 2:
                return this.currentIndex;
            case 3:
                // With at most one item no other index exists and the loop below would never end,
                // so the current index is kept.
                if (count <= 1) {
                    return this.currentIndex;
                }
                int index = this.currentIndex;
                while (index == this.currentIndex) {
                    // Uniform pick in 0..count-1, clamped to count-1; e.g. count = 5 and random 0.73
                    // gives 3.
                    index = (int) (Math.random() * ((double) count));
                    if (index >= count) {
                        index = count - 1;
                    }
                }
                return index;
            default:
                // Sequential step: the next index until the last, then 0 when repeatMode is 1 and
                // -1 otherwise; e.g. 4 items at index 3 give 0 in mode 1 and -1 in mode 0.
                count--;
                if (this.currentIndex < count) {
                    return this.currentIndex + 1;
                }
                return this.repeatMode == 1 ? 0 : -1;
        }
    }

    /**
     * Acts once per index. It needs a listener and a currentIndex that differs from loadedIndex,
     * and it records the index before the lookup, so a failed lookup is not retried until the
     * index changes. It then passes the Integer item to listener.cancelLoad.
     */
    protected final void loadCurrentItem() {
        if (this.listener != null && this.loadedIndex != this.currentIndex) {
            this.loadedIndex = this.currentIndex;
            try {
                // An index past the end, for example after clearItems emptied the list, throws and
                // is only logged.
                Integer current = (Integer) this.items.get(this.loadedIndex);
                if (current != null) {
                    this.listener.cancelLoad(current);
                    // Half a second after a non-null item is handed to the listener,
                    // dismissPlayerRunnable pops the back stack.
                    this.viewPager.postDelayed(this.dismissPlayerRunnable, 500);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the countdown: any pending task is cancelled first, so at most one is queued, then
     * a UiTimerTask runs once on the Timer's background thread after hideDelayMs. The seek bar
     * listeners call cancelHide on touch down and this on release.
     */
    protected final void scheduleHide() {
        cancelHide();
        if (this.hideDelayMs > 0) {
            this.hideTimer = new Timer();
            if (this.hideTimer != null) {
                try {
                    this.hideTimer.schedule(new UiTimerTask(this), (long) this.hideDelayMs);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels and drops the timer so no queued task fires until scheduleHide runs again; with no
     * timer pending it does nothing.
     */
    protected final void cancelHide() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer = null;
        }
    }

    protected void onPlaybackStopped() {
    }

    /** Hands repeatMode to the playback engine; players without one ignore it. */
    protected void applyRepeatMode() {
    }

    protected final void fadeControls(boolean show) {
        // Does nothing when hideDelayMs is zero or less, so turning off auto-hide also stops the
        // fades.
        if (this.hideDelayMs > 0) {
            // Fades in when asked to or when the top panel is INVISIBLE, otherwise fades out;
            // runOnUiThread lets any thread call this.
            BaseActivity.instance.runOnUiThread((show || this.topPanel.getVisibility() == View.INVISIBLE) ? this.fadeInRunnable : this.fadeOutRunnable);
        }
    }

    /**
     * When playing, shows the play icon and clears isPlaying; otherwise shows the pause icon and
     * sets isPlaying.
     */
    protected final void togglePlayback() {
        if (this.isPlaying) {
            showPlayButton(true);
        } else {
            showPauseButton();
        }
    }

    /**
     * Builds the whole view tree in code each time the view is created, after resetting playback
     * state so a new view starts with no current, pending or loaded item. Arguments override
     * colours, icons, repeat mode, start index and player type, and each icon falls back to a
     * drawable looked up by name through AppUtils.getResourceId.
     */
    @Override
    @SuppressLint({"NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = inflater.getContext();
        this.repeatMode = 0;
        this.playbackState = 0;
        // Default delay of five seconds; no argument changes it.
        this.hideDelayMs = 5000;
        this.currentIndex = -1;
        this.pendingIndex = -1;
        this.loadedIndex = -1;
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.backgroundResId = arguments.getInt("MT_Player_BackgroundID", 0);
            this.panelColor = arguments.getInt("MT_Player_PanelBackgroundColor", -2140772762);
            this.backIconId = arguments.getInt("MT_Player_BackID", AppUtils.getResourceId(this.context, "mt_032_cancel_white", "drawable"));
            this.nextIconId = arguments.getInt("MT_Player_NextID", AppUtils.getResourceId(this.context, "mt_032_arrow2_right_white", "drawable"));
            this.pauseIconId = arguments.getInt("MT_Player_PauseID", AppUtils.getResourceId(this.context, "mt_032_pause_white", "drawable"));
            this.playIconId = arguments.getInt("MT_Player_PlayID", AppUtils.getResourceId(this.context, "mt_032_play_white", "drawable"));
            this.previousIconId = arguments.getInt("MT_Player_PreviousID", AppUtils.getResourceId(this.context, "mt_032_arrow2_left_white", "drawable"));
            // Repeat-all and repeat-off share one default drawable, and the repeat button's
            // opacity tells them apart.
            this.repeatAllIconId = arguments.getInt("MT_Player_RepeatAllID", AppUtils.getResourceId(this.context, "mt_032_repeat_white", "drawable"));
            this.repeatOffIconId = arguments.getInt("MT_Player_RepeatOffID", AppUtils.getResourceId(this.context, "mt_032_repeat_white", "drawable"));
            this.repeatOneIconId = arguments.getInt("MT_Player_RepeatOneID", AppUtils.getResourceId(this.context, "mt_032_repeat_single_white", "drawable"));
            this.shuffleIconId = arguments.getInt("MT_Player_RepeatShuffleID", AppUtils.getResourceId(this.context, "mt_032_shuffle_white", "drawable"));
            this.fullScreenIconId = arguments.getInt("MT_Player_ScreenFullID", AppUtils.getResourceId(this.context, "mt_032_full_screen_white", "drawable"));
            this.normalScreenIconId = arguments.getInt("MT_Player_ScreenNormalID", AppUtils.getResourceId(this.context, "mt_032_normal_screen_white", "drawable"));
            this.shareIconId = arguments.getInt("MT_Player_ShareID", AppUtils.getResourceId(this.context, "mt_032_share_white", "drawable"));
            this.stopIconId = arguments.getInt("MT_Player_StopID", AppUtils.getResourceId(this.context, "mt_032_stop_white", "drawable"));
            this.repeatMode = arguments.getInt("MT_Player_RepeatMode", 0);
            // Kept in the inherited retained flag, which makes onPause hide the activity message.
            this.retained = arguments.getBoolean("MT_Player_ShowActivityIndicator", true);
            this.startIndex = arguments.getInt("MT_Player_StartIndex", 0);
            this.playerType = arguments.getInt("MT_Player_Type", 2);
        }
        FrameLayout frame = new FrameLayout(this.context);
        frame.setBackgroundColor(Color.BLACK);
        // In the layout parameters below, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        frame.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        int margin;
        // The background image is added only for a positive resource id, inset 60 dp on each side;
        // it is added before the pager, so it is drawn beneath it.
        if (this.backgroundResId > 0) {
            this.backgroundView = new ImageView(this.context);
            this.backgroundView.setImageResource(this.backgroundResId);
            this.backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(-1, -1);
            margin = (int) (BaseActivity.instance.density * 60.0f);
            imgParams.setMargins(margin, margin, margin, margin);
            frame.addView(this.backgroundView, imgParams);
        }
        this.viewPager = new ViewPager(this.context);
        // The transformer sets View alpha and scale, which need API 11, so older devices page
        // without the zoom effect.
        if (Build.VERSION.SDK_INT >= 11) {
            this.viewPager.setPageTransformer$382b7817(this.pageTransformer);
        }
        frame.addView(this.viewPager, -1, -1);
        // The adapter survives view recreation and is reused rather than rebuilt.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new ImagePagerAdapter(this);
        }
        this.viewPager.setAdapter(this.pagerAdapter);
        // A new pager already starts at item 0, so only a non-zero start index is applied.
        if (this.startIndex != 0) {
            this.viewPager.setCurrentItem(this.startIndex);
        }
        this.topPanel = new LinearLayout(this.context);
        this.topPanel.setBackgroundColor(this.panelColor);
        // A clickable panel consumes touches, so taps on the controls do not reach the pager
        // behind.
        this.topPanel.setClickable(true);
        this.topPanel.setOrientation(LinearLayout.VERTICAL);
        frame.addView(this.topPanel, -1, -2);
        // The top row is 50 dp high, with 50 dp square back and share buttons and the title
        // filling the rest by weight 1.
        margin = (int) (BaseActivity.instance.density * 50.0f);
        LinearLayout layout = new LinearLayout(this.context);
        this.topPanel.addView(layout, -1, margin);
        this.backButton = new ImageView(this.context);
        this.backButton.setImageResource(this.backIconId);
        this.backButton.setOnClickListener(this.backClickListener);
        this.backButton.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(this.backButton, margin, margin);
        this.titleView = new TextView(this.context);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setShadowLayer(BaseActivity.instance.density, 0.0f, BaseActivity.instance.density, Color.BLACK);
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(18.0f);
        this.titleView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        layout.addView(this.titleView, new LinearLayout.LayoutParams(-1, -1, 1.0f));
        this.shareButton = new ImageView(this.context);
        this.shareButton.setImageResource(this.shareIconId);
        this.shareButton.setOnClickListener(this.shareClickListener);
        this.shareButton.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(this.shareButton, margin, margin);
        this.bottomPanel = new LinearLayout(this.context);
        this.bottomPanel.setBackgroundColor(this.panelColor);
        this.bottomPanel.setClickable(true);
        this.bottomPanel.setOrientation(LinearLayout.VERTICAL);
        // 10 dp is used as the padding above the buttons and again as the footer's side padding.
        int padding = (int) (BaseActivity.instance.density * 10.0f);
        this.bottomPanel.setPadding(0, padding, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        // Pins the bottom panel to the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
        frame.addView(this.bottomPanel, layoutParams);
        LinearLayout buttonsGroup = new LinearLayout(this.context);
        LinearLayout.LayoutParams buttonGroupParams = new LinearLayout.LayoutParams(-2, -2, 1.0f);
        buttonGroupParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.bottomPanel.addView(buttonsGroup, buttonGroupParams);
        margin = (int) (BaseActivity.instance.density * 50.0f);
        // Five cells, each 64 dp wide and 50 dp high, from left to right: repeat, previous,
        // play/pause, next, screen.
        int cellWidth = (int) (BaseActivity.instance.density * 64.0f);
        this.repeatButton = new ImageView(this.context);
        // Mode 0 dims the button to 35% with the off icon; every other mode, including 2 and 3,
        // gets full opacity and the repeat-all icon.
        this.repeatButton.setAlpha(this.repeatMode == 0 ? 0.35f : 1.0f);
        this.repeatButton.setImageResource(this.repeatMode == 0 ? this.repeatOffIconId : this.repeatAllIconId);
        this.repeatButton.setOnClickListener(this.repeatClickListener);
        this.repeatButton.setScaleType(ImageView.ScaleType.CENTER);
        buttonsGroup.addView(this.repeatButton, cellWidth, margin);
        this.previousButton = new ImageView(this.context);
        this.previousButton.setImageResource(this.previousIconId);
        this.previousButton.setOnClickListener(this.previousClickListener);
        this.previousButton.setScaleType(ImageView.ScaleType.CENTER);
        buttonsGroup.addView(this.previousButton, cellWidth, margin);
        this.playPauseButton = new ImageView(this.context);
        // Starts on the play icon; onResume switches it to pause when isPlaying is already set.
        this.playPauseButton.setImageResource(this.playIconId);
        this.playPauseButton.setOnClickListener(this.playPauseClickListener);
        this.playPauseButton.setScaleType(ImageView.ScaleType.CENTER);
        buttonsGroup.addView(this.playPauseButton, cellWidth, margin);
        this.nextButton = new ImageView(this.context);
        this.nextButton.setImageResource(this.nextIconId);
        this.nextButton.setOnClickListener(this.nextClickListener);
        this.nextButton.setScaleType(ImageView.ScaleType.CENTER);
        buttonsGroup.addView(this.nextButton, cellWidth, margin);
        this.screenButton = new ImageView(this.context);
        this.screenButton.setImageResource(this.fullScreenIconId);
        this.screenButton.setOnClickListener(this.screenClickListener);
        this.screenButton.setScaleType(ImageView.ScaleType.CENTER);
        buttonsGroup.addView(this.screenButton, cellWidth, margin);
        LinearLayout footer = new LinearLayout(this.context);
        footer.setPadding(padding, 0, padding, 0);
        this.bottomPanel.addView(footer, -1, -2);
        return frame;
    }

    /**
     * Registers the media receiver for the action BaseActivity.currentMessage + "_MEDIA_PLAYER";
     * LocalBroadcastManager delivers only broadcasts sent inside this app process, and onDestroy
     * removes the registration.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(this.activity);
        if (localManager != null) {
            localManager.registerReceiver(this.mediaReceiver, new IntentFilter(BaseActivity.currentMessage + "_MEDIA_PLAYER"));
        }
    }

    public final void setListener(ImageLoader listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list into the fragment's own list, clearing and reusing it when one exists,
     * and tells an existing adapter to refresh. Null input is ignored and keeps the current items.
     * Later changes to the caller's list do not show up here.
     */
    public final void setItems(List items) {
        if (items != null) {
            try {
                if (this.items == null) {
                    this.items = new ArrayList();
                } else {
                    this.items.clear();
                }
                this.items.addAll(items);
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.notifyDataSetChanged();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on a non-empty list: empties it, refreshes the adapter, removes the pager's child
     * views and requests garbage collection. currentIndex is left unchanged.
     */
    public final void clearItems() {
        if (this.items != null && !this.items.isEmpty()) {
            try {
                this.items.clear();
                this.pagerAdapter.notifyDataSetChanged();
                this.viewPager.removeAllViews();
                System.gc();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays a tap on the back button so its exit listener runs, then always returns true.
     */
    @Override
    public final boolean isDisplayable() {
        this.backButton.performClick();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updatePlayer runs 300 ms later, through updateRunnable posted on the pager.
        this.viewPager.postDelayed(this.updateRunnable, 300);
    }

    /**
     * Puts the activity into fullscreen, makes its overlay non-clickable, clears resumeSuppressed
     * and restarts the hide timer. When playback is still flagged as running, the pause icon is
     * restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.instance.setOverlayClickable(false);
        BaseActivity.instance.setFullscreen(true, false);
        this.resumeSuppressed = false;
        if (this.isPlaying) {
            showPauseButton();
        }
        scheduleHide();
    }

    /**
     * Reverses onResume: the overlay becomes clickable again, fullscreen is left unless a share
     * click set resumeSuppressed (which is used up here), and the hide timer is cancelled.
     */
    @Override
    public void onPause() {
        if (this.retained) {
            BaseActivity.instance.hideMessage();
        }
        BaseActivity.instance.setOverlayClickable(true);
        if (this.resumeSuppressed) {
            this.resumeSuppressed = false;
        } else {
            BaseActivity.instance.setFullscreen(false, false);
        }
        // Playback not paused by the user gets the play icon. Types 2 and 3 both leave isPlaying
        // true, so onResume brings back the pause icon, while other types keep their icon.
        if (this.isPlaying && !this.isPausedByUser) {
            if (this.playerType == 2) {
                showPlayButton(false);
            } else if (this.playerType == 3) {
                showPlayButton(true);
                this.isPlaying = true;
            }
        }
        cancelHide();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onAttach before the base class tears down.
        if (this.mediaReceiver != null) {
            LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(this.activity);
            if (localManager != null) {
                localManager.unregisterReceiver(this.mediaReceiver);
            }
        }
        super.onDestroy();
    }
}
