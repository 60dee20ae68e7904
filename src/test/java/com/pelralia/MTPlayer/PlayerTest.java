package com.pelralia.MTPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.evvetro.AirBox.AppMain;
import com.evvetro.AirBox.AppRun;
import com.evvetro.AirBox.R;
import com.evvetro.AirBox.ScreenTestBase;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The player as a user reaches it: a tap on a file of the device's Public folder in the file browser. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends ScreenTestBase {

    @After
    public void closePlayer() throws InterruptedException {
        // The user leaves a player still shown, so nothing of it plays on into the next test.
        if (app != null && shown(BasePlayerFragment.class) != null) {
            app.main.onBackPressed();
            app.idle();
        }
    }

    /** Starts the app with the files in the device's Public folder, each playing for 5 s, and shows the folder. */
    private void showPublicFiles(String... names) throws Exception {
        File data = folder.newFolder("device");
        File dir = new File(data, "AirBox/Public");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            if (names[i].endsWith(".jpg"))
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, names[i]));
            else
                Files.write(new File(dir, names[i]).toPath(), new byte[100]);
            new File(dir, names[i]).setLastModified(1500000000000L - i * 60000L);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(5000, 0));
        app = AppRun.start(data, "127.0.0.15", 30);
        assertTrue(app.waitForText(app.main.getString(R.string._PublicFiles)));
        app.tap(app.main.getString(R.string._PublicFiles));
        assertTrue(app.waitForText(names[0]));
    }

    private static String url(String name) {
        return AppMain.fileService.currentHost.webdavUrl + AppMain.fileService.currentHost.webdavPath + "/AirBox/Public/" + name;
    }

    private static boolean playing(String name) {
        MediaPlayer mp = AppMain.player.mediaPlayer;
        return DataSource.toDataSource(url(name)).equals(shadowOf(mp).getDataSource()) && mp.isPlaying();
    }

    /** What the player holds, for a failed wait. */
    private String state() throws InterruptedException {
        MediaPlayer mp = AppMain.player.mediaPlayer;
        return shadowOf(mp).getState() + " " + shadowOf(mp).getDataSource() + " at " + mp.getCurrentPosition() + " on " + app.texts();
    }

    @Test
    public void musicPlaysThroughToTheNextTrackAndClosesAtTheEnd() throws Exception {
        showPublicFiles("a.mp3", "b.mp3");
        app.tap("a.mp3");
        assertTrue(app.waitFor(() -> playing("a.mp3")));
        assertTrue(state(), app.waitFor(() -> playing("b.mp3")));
        assertTrue(app.texts().contains("b.mp3"));
        assertFalse(app.texts().contains("a.mp3"));
        // The last track ends: the player closes onto the file list.
        assertTrue(app.waitFor(() -> app.texts().contains("a.mp3")));
    }

    @Test
    public void theControlsRepeatOneTrackMuteAndShowTheTimeLeft() throws Exception {
        showPublicFiles("a.mp3", "b.mp3");
        AudioManager audio = (AudioManager) app.main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.tap("a.mp3");
        assertTrue(app.waitFor(() -> playing("a.mp3")));
        MediaPlayerFragment player = shown(MediaPlayerFragment.class);
        // Repeat goes from off to all, then to one.
        app.tap(player.repeatButton);
        app.tap(player.repeatButton);
        assertEquals(player.repeatOneIconId, shadowOf(player.repeatButton.getDrawable()).getCreatedFromResId());
        // The speaker mutes, and brings the level back.
        app.tap(player.volumeIcon);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.tap(player.volumeIcon);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A tap on the length shows the time left instead.
        app.tap(player.durationLabel);
        assertTrue(app.waitFor(() -> player.durationLabel.getText().toString().startsWith("-00:0")));
        // Repeated, the track starts over.
        assertTrue(app.waitFor(() -> AppMain.player.mediaPlayer.getCurrentPosition() > 4000));
        assertTrue(app.waitFor(() -> AppMain.player.mediaPlayer.getCurrentPosition() < 1000));
        assertTrue(playing("a.mp3"));
    }

    @Test
    public void aFileThatCannotBePlayedIsHandedToAnotherApp() throws Exception {
        showPublicFiles("d.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        app.tap("d.mp3");
        assertTrue(app.waitFor(() -> shadowOf(app.main).peekNextStartedActivity() != null));
        Intent view = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url("d.mp3"), view.getDataString());
        assertEquals("audio/*", view.getType());
        // The player closes onto the file list.
        assertTrue(app.waitFor(() -> app.texts().contains("100B")));
    }

    private void pressKey(int keyCode) throws InterruptedException {
        app.main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        app.idle();
    }

    @Test
    public void mediaButtonsReachThePlayer() throws Exception {
        showPublicFiles("a.mp3", "b.mp3");
        // Long tracks: only the keys move the player on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        app.tap("a.mp3");
        assertTrue(app.waitFor(() -> playing("a.mp3")));
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(state(), app.waitFor(() -> playing("b.mp3")));
        pressKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(AppMain.player.mediaPlayer.isPlaying());
        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(state(), app.waitFor(() -> playing("b.mp3")));
        pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(app.waitFor(() -> playing("a.mp3")));
    }

    /** The shown fragment of that class (the player screens). */
    private <T> T shown(Class<T> type) {
        for (android.app.Fragment f : app.main.getFragmentManager().getFragments())
            if (type.isInstance(f) && f.isResumed())
                return type.cast(f);
        return null;
    }

    /** Android creates the video surface once the SurfaceView is on screen. */
    private void createSurface() throws InterruptedException {
        assertTrue(app.waitFor(() -> findSurface(shown(MediaPlayerFragment.class).getView()) != null));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(findSurface(shown(MediaPlayerFragment.class).getView())).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView)
            return (SurfaceView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aVideoPlaysSeeksAndResumesWhereItWasLeft() throws Exception {
        showPublicFiles("c.mp4");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        // A real player takes a while to seek; Robolectric's would report it at once.
        shadowOf(AppMain.player.mediaPlayer).setSeekDelay(50);
        app.tap("c.mp4");
        createSurface();
        assertTrue(app.waitFor(() -> playing("c.mp4")));
        // The user drags the position bar to its middle.
        SeekBar bar = shown(MediaPlayerFragment.class).seekBar;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        // Playback goes on from there, as the position ticks show.
        assertTrue(app.waitFor(() -> shown(MediaPlayerFragment.class).timeLabel.getText().toString().compareTo("00:31") >= 0));
        app.main.onBackPressed();
        app.idle();

        // Played again, it asks whether to go on from there.
        app.tap("c.mp4");
        createSurface();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> playing("c.mp4") && AppMain.player.mediaPlayer.getCurrentPosition() >= 30000));
        // Played to its end, it starts from the beginning again, the app started anew too.
        assertTrue(app.waitFor(() -> AppMain.player.mediaPlayer.getCurrentPosition() > 45000));
        assertTrue(app.waitFor(() -> shown(MediaPlayerFragment.class) == null));
        assertEquals(0, new VideoPlayer(app.main).resumePositions.size());
    }

    @Test
    public void thePhotoViewerPagesPlaysASlideshowAndShares() throws Exception {
        showPublicFiles("p1.jpg", "p2.jpg", "p3.jpg");
        app.tap("p1.jpg");
        assertTrue(app.waitForText("p1.jpg"));
        SleepTimerFragment viewer = shown(SleepTimerFragment.class);
        app.tap(viewer.nextButton);
        assertTrue(app.waitForText("p2.jpg"));
        // The photo itself is loaded from the device.
        assertTrue(app.waitFor(() -> viewer.titleSource.getDrawable() != null));
        // A slideshow of a photo a second goes on to the last one.
        viewer.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, viewer.seekBar.getHeight() / 2f, 0));
        viewer.seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, viewer.seekBar.getHeight() / 2f, 0));
        assertEquals("1", viewer.minutesLabel.getText().toString());
        app.tap(viewer.playPauseButton);
        assertTrue(app.waitForText("p3.jpg"));
        assertTrue(app.waitFor(() -> !viewer.isPlaying));

        // Shared, the photo is first downloaded from the device.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(app.main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), twitter);
        app.tap(viewer.shareButton);
        assertTrue(app.waitFor(() -> shadowOf(app.main).peekNextStartedActivity() != null));
        Intent share = shadowOf(app.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        File copy = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(app.data, "AirBox/Public/p3.jpg").toPath()), Files.readAllBytes(copy.toPath())));
    }
}
