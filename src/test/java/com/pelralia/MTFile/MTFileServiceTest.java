package com.pelralia.MTFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.FormTest;
import device.DeviceServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The file service, started and configured as the app does, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MTFileServiceTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private DeviceServer device;
    private MTFileService service;

    private void startService(int family) throws Exception {
        System.setProperty("airbox.device.host", "127.0.0.2");
        File data = folder.newFolder("device");
        new File(data, "AirBox").mkdirs();
        Files.write(new File(data, "AirBox/notes.txt").toPath(), "hello".getBytes());
        device = DeviceServer.start("127.0.0.2", family, data, 0);
        FormTest.HostActivity activity = Robolectric.buildActivity(FormTest.HostActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AppUtils.setupExternalPaths(activity, "AirBox"));
        MTFileService created = Robolectric.buildService(MTFileService.class).create().get();
        service = ((ServiceBinder) created.onBind(new Intent(activity, MTFileService.class))).getService();
        PendingIntent intent = PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()), PendingIntent.FLAG_IMMUTABLE);
        assertTrue(service.configure(activity, intent, null, null, "AirBox", null, "AirBox", null, "Public", null, "Uploads", null, new ArrayList<String>()));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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

    @Test
    public void listsAFolder() throws Exception {
        startService(30);
        connect();
        final java.util.List<FileItem> listed = new ArrayList<>();
        final boolean[] done = {false};
        FileManager files = service.currentHost.fileIO;
        files.List(service.currentHost.webdavPath + "/AirBox", null, 0, false, false, 0, 40, null, list -> {
            if (list != null) listed.addAll(list);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        assertEquals(1, listed.size());
        assertEquals("notes.txt", listed.get(0).name);
        assertEquals(5, listed.get(0).size);
    }
}
