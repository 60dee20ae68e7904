/*
 * Drives the Backup screen against a local device server, with MediaStoreProvider registered as
 * the media authority. media() inserts rows into it that point at real files under
 * AppUtils.externalPath. One test runs a backup from the main menu, then checks that the files
 * land in the device's AirBox/Music, Photos and Videos folders and that the summary lines appear.
 * The other test wakes the app with the auto-backup broadcast and keeps the backup busy on a named
 * pipe. It then refuses to leave on Back and aborts through the Abort button. answer() idles
 * before and after pressing, so the dialog exists when read and its effect has run when the test
 * checks.
 */
package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import com.pelralia.MTFile.MTFileServiceTest.MediaStoreProvider;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** The Backup screen backs up the phone's music, photos and videos into AirBox/Music|Photos|Videos on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BackupTest extends ScreenTestBase {

    @Before
    public void startApp() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.14", 30);
        // Registered after the app starts, so the app's queries of the media authority reach this
        // provider; every media() call inserts through it.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaStoreProvider.class));
    }

    @Test
    public void theMenusBackupRunsToTheEnd() throws Exception {
        media("audio", "a.mp3");
        media("images", "b.jpg");
        media("images", "c.jpg");
        media("video", "d.mp4");
        assertTrue(app.waitForText(app.main.getString(R.string._Backup)));
        app.tap(app.main.getString(R.string._Backup));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.waitForText(app.main.getString(R.string._BackupCompleted)));
        assertTrue(new File(app.data, "AirBox/Music/a.mp3").exists());
        assertTrue(new File(app.data, "AirBox/Photos/c.jpg").exists());
        assertTrue(new File(app.data, "AirBox/Videos/d.mp4").exists());
        assertTrue(app.texts().toString(), app.texts().contains("Total: 2 / 2 (Skipped: 0)"));
        assertTrue(app.texts().contains(app.main.getString(R.string._Photos) + ": " + app.main.getString(R.string._BackupCompleted)));
    }

    @Test
    public void autoBackupOpensTheScreenAndAbortStopsIt() throws Exception {
        // The music file is a pipe: its upload waits until the test writes it.
        File music = new File(AppUtils.externalPath, "a.mp3");
        // mkfifo turns a.mp3 into a named pipe, so reading it for the upload blocks until the
        // finally block writes to it; exit code 0 means the pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", music.getPath()).start().waitFor());
        media("audio", "a.mp3");
        media("video", "d.mp4");
        // As the service wakes the app when auto backup is due.
        LocalBroadcastManager.getInstance(app.main).sendBroadcast(new Intent(BaseActivity.currentMessage).putExtra("MTFileService_AutoBackup", true));
        // Waits for both the service's running flag and the Abort button, because the broadcast
        // opens the screen while the backup starts separately in the service.
        assertTrue(app.waitFor(() -> AppMain.fileService.isBackupRunning() && app.find(app.main.getString(R.string._Abort)) != null));
        try {
            app.main.onBackPressed();
            app.idle();
            // Back asks before leaving a running backup; the negative button keeps the backup
            // going, which the next assert checks.
            answer(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(AppMain.fileService.isBackupRunning());
            app.tap(app.main.getString(R.string._Abort));
            answer(AlertDialog.BUTTON_POSITIVE);
            assertFalse(AppMain.fileService.isBackupRunning());
            assertTrue(app.texts().contains(app.main.getString(R.string._Backup)));
        } finally {
            // Writing into the pipe unblocks the music upload so its thread can end, even when an
            // assert above failed.
            try (RandomAccessFile pipe = new RandomAccessFile(music, "rw")) {
                pipe.write("a.mp3".getBytes());
            }
        }
        app.idle();
        // The video was queued after the blocked music file, so once the backup is aborted it must
        // never reach the device.
        assertFalse(new File(app.data, "AirBox/Videos/d.mp4").exists());
    }

    /** A file in the phone's storage, listed by the media provider in the given table. */
    private void media(String table, String name) throws Exception {
        File file = new File(AppUtils.externalPath, name);
        if (!file.exists())
            Files.write(file.toPath(), name.getBytes());
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", name);
        // The size is the name's length because the file's content is its name, e.g. 5 bytes for
        // a.mp3.
        values.put("_size", name.length());
        app.main.getContentResolver().insert(android.net.Uri.parse("content://media/external/" + table + "/media"), values);
    }

    private void answer(int button) throws InterruptedException {
        app.idle();
        // The dialog read is the latest one shown; the idle before it lets the tap's posted work
        // show the dialog first.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        app.idle();
    }
}
