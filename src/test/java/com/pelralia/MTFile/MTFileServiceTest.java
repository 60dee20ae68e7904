package com.pelralia.MTFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.FormTest;
import device.DeviceServer;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** The file service, started and configured as the app does, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MTFileServiceTest {
    /**
     * A fresh folder per test, removed afterwards, so device data never carries over between
     * tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private DeviceServer device;
    private MTFileService service;
    private File data;

    /**
     * The host property is set to the same loopback address the device binds to before either the
     * device or the service starts. The device family chosen here decides the WebDAV path the
     * service ends up with, as the two connect tests show.
     */
    private void startService(int family) throws Exception {
        System.setProperty("airbox.device.host", "127.0.0.4");
        data = deviceData(folder);
        device = DeviceServer.start("127.0.0.4", family, data, 0);
        service = startConfiguredService();
    }

    /** A device's data folder holding AirBox/notes.txt ("hello"). */
    static File deviceData(TemporaryFolder folder) throws Exception {
        File data = folder.newFolder("device");
        new File(data, "AirBox").mkdirs();
        Files.write(new File(data, "AirBox/notes.txt").toPath(), "hello".getBytes());
        return data;
    }

    /** The service as AppMain starts it: created, bound, and configured with the folder names MTFileServiceConnection passes. */
    static MTFileService startConfiguredService() throws Exception {
        // External storage has to be marked mounted before `setupExternalPaths` runs, and that
        // call has to succeed, because uploads and downloads use `AppUtils.externalPath`. The
        // bound service, not the one Robolectric created, is what the tests keep. It is reached
        // through the `ServiceBinder` that `onBind` returns.
        FormTest.HostActivity activity = Robolectric.buildActivity(FormTest.HostActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AppUtils.setupExternalPaths(activity, "AirBox"));
        MTFileService created = Robolectric.buildService(MTFileService.class).create().get();
        MTFileService service = ((ServiceBinder) created.onBind(new Intent(activity, MTFileService.class))).getService();
        // Android 12 and later reject a `PendingIntent` without a mutability flag, hence
        // `FLAG_IMMUTABLE`.
        PendingIntent intent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), PendingIntent.FLAG_IMMUTABLE);
        assertTrue(service.configure(activity, intent, null, null, "AirBox", null, "AirBox", null, "Public", null, "Uploads", null, new ArrayList<String>()));
        return service;
    }

    /**
     * Checks the condition before each pause, so an already true condition returns at once. It
     * gives up silently after 300 rounds of 20 ms, about 6 s, so every caller asserts the outcome
     * itself. Idling the main looper on each round lets callbacks that the service posted to the
     * UI thread actually run.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Connects to host id 0 and returns once opening has finished, whether it succeeded or not.
     * The tests decide which outcome they expect.
     */
    private void connect() throws InterruptedException {
        service.connectHost(0, false, 2);
        waitFor(() -> !service.isOpening());
    }

    @After
    public void stopDevice() {
        if (device != null)
            device.stop();
    }

    @Test
    public void connectsToAFamily30Device() throws Exception {
        startService(30);
        connect();
        assertTrue(service.isConnectedToHost());
        assertFalse(service.getHostList().isEmpty());
        assertEquals("/dav", service.currentHost.webdavPath);
    }

    @Test
    public void connectsToAFamily25Device() throws Exception {
        startService(25);
        connect();
        assertTrue(service.isConnectedToHost());
        assertEquals("/webdav", service.currentHost.webdavPath);
    }

    /**
     * Lambdas need effectively final locals, so completion is signalled through a one-element
     * array. A null result from `List` leaves the returned list empty rather than failing here.
     */
    private java.util.List<FileItem> list(FileManager files, String path) throws InterruptedException {
        final java.util.List<FileItem> listed = new ArrayList<>();
        final boolean[] done = {false};
        files.List(path, null, 0, false, false, 0, 40, null, items -> {
            if (items != null) listed.addAll(items);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return listed;
    }

    @Test
    public void listsAFolder() throws Exception {
        startService(30);
        connect();
        java.util.List<FileItem> listed = list(service.currentHost.fileIO, service.currentHost.webdavPath + "/AirBox");
        assertEquals(1, listed.size());
        assertEquals("notes.txt", listed.get(0).name);
        assertEquals(5, listed.get(0).size);
    }

    /**
     * Returns null when no listed item has that name.
     */
    private FileItem find(FileManager files, String folder, String name) throws InterruptedException {
        for (FileItem item : list(files, folder))
            if (item.name.equals(name)) return item;
        return null;
    }

    /** Runs one operation as FileListFragment starts it and waits until it leaves the queue. */
    private FileItem run(FileManager source, FileManager target, FileItem item, int operation) throws InterruptedException {
        // Waits until the state passes 1, which is why the overwrite test can stop at state 2 with
        // a dialog open. The same item object is returned, so callers read the state the service
        // wrote into it.
        assertTrue(service.startOperations(source, target, Collections.singletonList(item), operation, false));
        waitFor(() -> item.transfer.state > 1);
        return item;
    }

    /**
     * For example, on a family 25 device `remote("/Trip")` gives "/webdav/AirBox/Trip".
     */
    private String remote(String path) {
        return service.currentHost.webdavPath + "/AirBox" + path;
    }

    @Test
    public void uploadsAPhoneFile() throws Exception {
        startService(30);
        connect();
        Files.write(new File(AppUtils.externalPath, "song.txt").toPath(), "la la".getBytes());
        // Phone to device: the file lands under AirBox/Uploads, because "Uploads" is one of the
        // folder names given to `configure`.
        FileItem song = run(service.browser, service.currentHost.fileIO, find(service.browser, AppUtils.externalPath, "song.txt"), 7);
        assertEquals(7, song.transfer.state);
        assertEquals("la la", new String(Files.readAllBytes(new File(data, "AirBox/Uploads/song.txt").toPath())));
    }

    @Test
    public void uploadNeedsMoreThanTwiceItsSizeFree() throws Exception {
        startService(30);
        connect();
        File big = new File(AppUtils.externalPath, "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 6 << 30 is 6,442,450,944 bytes, above the roughly 4.5e9 bytes that 10e9 / 2.2 gives.
            // A sparse length costs no real disk space.
            file.setLength(6L << 30);          // sparse: more than 10 GB / 2.2, the free space reported
        }
        FileItem item = run(service.browser, service.currentHost.fileIO, find(service.browser, AppUtils.externalPath, "big.bin"), 7);
        // The refused upload ends in state 11 and leaves no partial file on the device.
        assertEquals(11, item.transfer.state);
        assertFalse(new File(data, "AirBox/Uploads/big.bin").exists());
    }

    @Test
    public void downloadsAndAsksBeforeOverwriting() throws Exception {
        startService(30);
        connect();
        FileItem notes = run(service.currentHost.fileIO, service.browser, find(service.currentHost.fileIO, remote(""), "notes.txt"), 4);
        assertEquals(7, notes.transfer.state);
        // The download's own target path is kept, so the second download is known to land on the
        // same local file.
        File local = new File(notes.transfer.targetPath);
        assertEquals("hello", new String(Files.readAllBytes(local.toPath())));

        // Changing the device copy shows whether the second download really replaced the local
        // file.
        Files.write(new File(data, "AirBox/notes.txt").toPath(), "again".getBytes());
        FileItem again = run(service.currentHost.fileIO, service.browser, find(service.currentHost.fileIO, remote(""), "notes.txt"), 4);
        // This time the item stops at state 2 while a dialog waits. The positive button must carry
        // the `_Overwrite` label, and clicking it lets the transfer go on to state 7.
        assertEquals(2, again.transfer.state);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(service.activity.getString(com.evvetro.AirBox.R.string._Overwrite), question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.transfer.state > 2);
        assertEquals(7, again.transfer.state);
        assertEquals("again", new String(Files.readAllBytes(local.toPath())));
    }

    @Test
    public void deletesMovesCreatesAndRenames() throws Exception {
        startService(25);
        connect();
        FileManager files = service.currentHost.fileIO;
        // `CreateDirectory` and `Rename` return their result directly, and their effect is checked
        // on the device's own folder.
        assertTrue(files.CreateDirectory(remote("/Trip"), null));
        assertTrue(new File(data, "AirBox/Trip").isDirectory());
        assertTrue(files.Rename(remote("/Trip"), remote("/Holiday"), null));
        assertTrue(new File(data, "AirBox/Holiday").isDirectory());

        FileItem notes = find(files, remote(""), "notes.txt");
        list(files, remote("/Holiday"));          // the user opens the target folder, then pastes
        // The source is null and no target folder is passed. The assertions show the item ends up
        // in the folder listed last, Holiday, and is gone from its old place.
        assertEquals(7, run(null, files, notes, 5).transfer.state);
        assertTrue(new File(data, "AirBox/Holiday/notes.txt").exists());
        assertFalse(new File(data, "AirBox/notes.txt").exists());

        // The moved file is looked up again so the next operation works on the item as it is
        // listed in its new folder.
        FileItem moved = find(files, remote("/Holiday"), "notes.txt");
        run(null, files, moved, 3);
        assertFalse(new File(data, "AirBox/Holiday/notes.txt").exists());
    }

    @Test
    public void backsUpThePhonesMedia() throws Exception {
        startService(30);
        connect();
        ContentResolver resolver = service.activity.getContentResolver();
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaStoreProvider.class));
        // One audio file, two images and one video, so the counters can be checked afterwards.
        // Photos done and total should both be 2.
        String[][] media = {{"audio", "a.mp3"}, {"images", "b.jpg"}, {"images", "c.jpg"}, {"video", "d.mp4"}};
        for (String[] m : media) {
            File file = new File(AppUtils.externalPath, m[1]);
            Files.write(file.toPath(), m[1].getBytes());
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", m[1]);
            values.put("_size", file.length());
            resolver.insert(android.net.Uri.parse("content://media/external/" + m[0] + "/media"), values);
        }
        service.startBackup();
        // The video is waited for explicitly, together with the backup having stopped, before the
        // other files and counters are asserted.
        waitFor(() -> new File(data, "AirBox/Videos/d.mp4").exists() && !service.isBackupRunning());
        assertTrue(new File(data, "AirBox/Music/a.mp3").exists());
        assertTrue(new File(data, "AirBox/Photos/c.jpg").exists());
        assertEquals(2, service.photoDone);
        assertEquals(2, service.photoTotal);
        assertEquals(1, service.videoDone);
        assertEquals(0, service.photoSkipped);
    }

    /** The part of Android's media provider that the backup reads: one table a catalog, queried as SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * An in-memory database made in `onCreate`, one table per media type.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The extra columns default to 0, and `is_music` defaults to 1, so rows inserted with
            // only path, title and size still answer the backup's queries.
            for (String table : new String[] {"audio", "images", "video"})
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER, date_modified INTEGER DEFAULT 0,"
                        + " duration INTEGER DEFAULT 0, album_id INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1)");
            return true;
        }

        @Override public Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            return db.rawQuery("SELECT " + String.join(", ", columns) + " FROM " + uri.getPathSegments().get(1)
                    + " WHERE (" + where + ")" + (order == null || order.isEmpty() ? "" : " ORDER BY " + order), args);
        }

        @Override public android.net.Uri insert(android.net.Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended.
            return android.content.ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        /**
         * Type, delete and update are not needed by the backup. They return null or zero rows.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aDeviceWithoutStorageIsOffline() throws Exception {
        startService(30);
        // Reverse order visits children before their parents, so each folder is empty by the time
        // it is deleted. The whole data folder is gone before connecting.
        Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        connect();
        assertTrue(service.isOffline());
    }

    @Test
    public void theConnectionPollSeesTheDeviceGo() throws Exception {
        startService(30);
        connect();
        // Running the task directly makes each check happen now instead of on the timer.
        ServiceCheckTask poll = new ServiceCheckTask(service);      // what the service's timer runs each minute
        poll.run();
        assertTrue(service.isConnectedToHost());
        device.stop();
        // A check that is still running would race the poll below, so the test waits until the
        // file IO reports it is no longer busy.
        waitFor(() -> !service.currentHost.fileIO.IsBusy());   // the service's own first check ends
        poll.run();
        assertFalse(service.isConnectedToHost());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        startService(25);
        // Both device accounts are given new passwords before the connect, and the connection is
        // then refused.
        device.set("admin", "secret");
        device.set("guest", "other");
        connect();
        assertFalse(service.isConnectedToHost());
    }

    @Test
    public void aFirmwareWithOneDigitAfterTheDotIsRefused() throws Exception {
        startService(30);
        device.set("firmware", "1.3");
        connect();
        // Opening must also end, so a refused firmware does not leave the service stuck opening.
        assertFalse(service.isOpening());
        assertFalse(service.isConnectedToHost());
    }
}
