package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.pelralia.MTFile.FileItem;
import com.pelralia.camera.AppUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file browser (FileListFragment), reached from the main menu and used as a user does, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")      // tall enough for every row of the folders used here
public class FileBrowserTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private AppRun app;
    private File data;

    @After
    public void stopDevice() {
        if (app != null)
            app.stop();
    }

    /** Starts the app against a device holding these files (text = name) under its AirBox folder. */
    private void start(String... files) throws Exception {
        data = folder.newFolder("device");
        new File(data, "AirBox/Trip").mkdirs();
        for (String name : files)
            Files.write(new File(data, "AirBox/" + name).toPath(), name.getBytes());
        app = AppRun.start(data, "127.0.0.12", 30);
    }

    /** Opens a row of the main menu's current tab, then the listed folders, as a user taps them. */
    private void open(int menuRow, String... folders) throws Exception {
        app.tap(app.main.getString(menuRow));
        for (String name : folders) {
            assertTrue(rows().toString(), app.waitFor(() -> rows().contains(name)));
            app.tap(name);
        }
        app.waitFor(() -> !rows().isEmpty());
    }

    private FileListFragment browser() {
        for (android.app.Fragment f : app.main.getFragmentManager().getFragments())
            if (f instanceof FileListFragment && f.isVisible())
                return (FileListFragment) f;
        return null;
    }

    /** The names on the browser's shown rows, top to bottom (a row: icon, then title over the details). */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ViewGroup list = browser() == null ? null : browser().listView;
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (list.getChildAt(i).isShown())
                names.add(((TextView) ((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getChildAt(0)).getText().toString());
        return names;
    }

    private File device(String path) {
        return new File(data, "AirBox/" + path);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        app.idle();
    }

    /** Types the text into the input dialog shown and presses OK. */
    private void enter(String text) throws InterruptedException {
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        input.setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The phone's Back key: up a level, or out of the browser at its root. */
    private void back() throws InterruptedException {
        app.main.onBackPressed();
        app.idle();
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void listsFoldersOfTheDeviceAndThePhone() throws Exception {
        start("notes.txt", "Trip/plan.txt", "Trip/b.mp3");
        open(R.string._AllFiles);
        assertEquals(Arrays.asList("AirBox"), rows());
        app.tap("AirBox");
        assertTrue(app.waitForText("/AirBox"));
        app.tap("Trip");
        assertTrue(app.waitForText("/AirBox/Trip"));
        assertEquals(Arrays.asList("b.mp3", "plan.txt"), rows());
        app.tap(app.main.getString(R.string._Back));
        assertTrue(app.waitFor(() -> rows().contains("notes.txt")));
        // Grid and back to the list, then reload: a file added on the device meanwhile shows.
        shadowOf(app.main).clickMenuItem(3);
        app.idle();
        assertEquals(View.VISIBLE, browser().gridView.getVisibility());
        assertEquals(View.INVISIBLE, browser().listView.getVisibility());
        assertEquals(8, browser().gridView.getChildCount());
        shadowOf(app.main).clickMenuItem(3);
        app.idle();
        assertEquals(View.VISIBLE, browser().listView.getVisibility());
        Files.write(device("later.txt").toPath(), new byte[1]);
        shadowOf(app.main).clickMenuItem(2);
        assertTrue(app.waitFor(() -> rows().contains("later.txt")));
        // Music lists the device's music from every folder.
        back();
        back();
        open(R.string._Music);
        assertEquals(Arrays.asList("b.mp3"), rows());
        assertTrue(app.texts().toString(), app.texts().contains(app.main.getString(R.string._AllMusic)));
        // The phone's own files, on the My Device tab.
        Files.write(new File(AppUtils.externalPath, "song.txt").toPath(), new byte[1]);
        back();
        app.tap(app.main.getString(R.string._MyDevice));
        open(R.string._AllFiles);
        assertTrue(rows().toString(), rows().contains("song.txt"));
    }
}
