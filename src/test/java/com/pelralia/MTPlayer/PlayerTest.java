package com.pelralia.MTPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import com.evvetro.AirBox.AppMain;
import com.evvetro.AirBox.AppRun;
import com.evvetro.AirBox.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The player as a user reaches it: a tap on a file of the device's Public folder in the file browser. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private AppRun app;

    @After
    public void stopDevice() {
        if (app != null)
            app.stop();
    }

    /** Starts the app with the files in the device's Public folder, each playing for 3 s, and shows the folder. */
    private void showPublicFiles(String... names) throws Exception {
        File data = folder.newFolder("device");
        File dir = new File(data, "AirBox/Public");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(dir, names[i]).toPath(), new byte[100]);
            new File(dir, names[i]).setLastModified(1500000000000L - i * 60000L);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
        app = AppRun.start(data, "127.0.0.15", 30);
        app.tap(app.main.getString(R.string._PublicFiles));
        assertTrue(app.waitForText(names[0]));
    }

    private static boolean playing(String name) {
        MediaPlayer mp = AppMain.player.mediaPlayer;
        return DataSource.toDataSource(AppMain.fileService.currentHost.webdavUrl + AppMain.fileService.currentHost.webdavPath + "/AirBox/Public/" + name).equals(shadowOf(mp).getDataSource())
                && mp.isPlaying();
    }

    @Test
    public void musicPlaysThroughToTheNextTrackAndClosesAtTheEnd() throws Exception {
        showPublicFiles("a.mp3", "b.mp3");
        app.tap("a.mp3");
        assertTrue(app.waitFor(() -> playing("a.mp3")));
        assertTrue(app.waitFor(() -> playing("b.mp3")));
        assertTrue(app.texts().contains("b.mp3"));
        assertFalse(app.texts().contains("a.mp3"));
        // The last track ends: the player closes onto the file list.
        assertTrue(app.waitFor(() -> app.texts().contains("a.mp3")));
    }
}
