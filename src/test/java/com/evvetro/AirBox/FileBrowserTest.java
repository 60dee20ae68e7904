/*
 * Exercises FileListFragment through its UI against a local device server. start() fills the
 * server's data folder, writing each file with its own name as content, so reads can tell which
 * file arrived. Helpers read the browser's shown rows straight from its list view, press buttons
 * on the latest AlertDialog and use the activity's Back key. act() enters edit mode, checks the
 * named rows and taps an action. The tests cover listing, the grid toggle and reload, downloads
 * and uploads while the device holds requests, and the overwrite prompt. They also cover delete,
 * copy, move, new folder, rename, ordering, search, stopping transfers, opening a file elsewhere
 * and the offline state.
 */
package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.pelralia.MTFile.FileItem;
import com.pelralia.MTFile.FileTransfer;
import com.pelralia.camera.AppUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file browser (FileListFragment), reached from the main menu and used as a user does, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")      // tall enough for every row of the folders used here
public class FileBrowserTest extends ScreenTestBase {
    /**
     * The device's data folder for the current test, set by start() and used by device() and the
     * offline test.
     */
    private File data;

    /** Starts the app against a device holding these files (text = name) under its AirBox folder. */
    private void start(String... files) throws Exception {
        data = folder.newFolder("device");
        // Trip is created even when no file lies in it, so every test has a subfolder to open or
        // paste into.
        new File(data, "AirBox/Trip").mkdirs();
        for (String name : files) {
            new File(data, "AirBox/" + name).getParentFile().mkdirs();
            // Each file holds its relative name as bytes, e.g. Trip/plan.txt holds the text
            // Trip/plan.txt; read() compares against that.
            Files.write(new File(data, "AirBox/" + name).toPath(), name.getBytes());
        }
        app = AppRun.start(data, "127.0.0.12", 30);
    }

    /** Opens a row of the main menu's current tab, then the listed folders, as a user taps them. */
    private void open(int menuRow, String... folders) throws Exception {
        assertTrue(app.waitForText(app.main.getString(menuRow)));     // the menu may still be reloading after connecting
        app.tap(app.main.getString(menuRow));
        for (String name : folders) {
            assertTrue(rows().toString(), app.waitFor(() -> rows().contains(name)));
            app.tap(name);
        }
        // The result is ignored, so a folder that stays empty only costs the full wait instead of
        // failing here.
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
        // Null while no FileListFragment is visible, which makes rows() return an empty list
        // instead of throwing.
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
        // The first child of the dialog's custom view is the EditText that the new-folder and
        // rename dialogs show.
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        input.setText(text);
        // Presses the button, then idles so the request reaches the device before the caller
        // checks the result.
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
        // At the root of All Files, only the AirBox folder is listed.
        assertEquals(Arrays.asList("AirBox"), rows());
        app.tap("AirBox");
        assertTrue(app.waitForText("/AirBox"));
        app.tap("Trip");
        assertTrue(app.waitForText("/AirBox/Trip"));
        assertEquals(Arrays.asList("b.mp3", "plan.txt"), rows());
        // The toolbar's Back text goes up from Trip to /AirBox, where notes.txt is listed.
        app.tap(app.main.getString(R.string._Back));
        assertTrue(app.waitFor(() -> rows().contains("notes.txt")));
        // Grid (the same 8 entries) and back to the list, then reload: a file added on the device shows.
        shadowOf(app.main).clickMenuItem(3);
        app.idle();
        assertEquals(8, browser().gridView.getChildCount());
        assertEquals(View.INVISIBLE, browser().listView.getVisibility());
        shadowOf(app.main).clickMenuItem(3);
        app.idle();
        Files.write(device("later.txt").toPath(), new byte[1]);
        // Menu item 2 reloads the folder, so later.txt, written straight to the device's disk,
        // appears without leaving the folder.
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

    /** Edit mode: the rows named are checked, then the action button is tapped. */
    private void act(int button, String... names) throws InterruptedException {
        app.tap(app.main.getString(R.string._Edit));
        for (String name : names)
            app.tap(name);
        app.tap(app.main.getString(button));
    }

    @Test
    public void downloadsWithProgressInTheRow() throws Exception {
        start("notes.txt");
        open(R.string._AllFiles, "AirBox");
        // hold("GET") keeps the device's GET requests waiting, so the processing state stays on
        // screen until hold(null) releases them.
        app.device.hold("GET");
        act(R.string._Download, "notes.txt");
        assertTrue(app.waitForText(app.main.getString(R.string._DownloadProcessing)));
        app.device.hold(null);
        assertTrue(app.waitForText(app.main.getString(R.string._DownloadCompleted)));
        // The download lands under the phone's external AirBox folder with the device file's
        // content.
        assertEquals("notes.txt", read(new File(AppUtils.externalPath, "AirBox/notes.txt")));
    }

    @Test
    public void aDownloadOfAFileGoneFromTheDeviceFails() throws Exception {
        start("notes.txt");
        open(R.string._AllFiles, "AirBox");
        // The file is deleted after the listing, so the row still shows but the download request
        // finds nothing.
        device("notes.txt").delete();
        act(R.string._Download, "notes.txt");
        assertTrue(app.waitForText(app.main.getString(R.string._DownloadFailed)));
        assertFalse(new File(AppUtils.externalPath, "AirBox/notes.txt").exists());
    }

    @Test
    public void uploadsWithProgressInTheRow() throws Exception {
        start();
        Files.write(new File(AppUtils.externalPath, "song.txt").toPath(), "la la".getBytes());
        app.tap(app.main.getString(R.string._MyDevice));
        open(R.string._AllFiles);
        app.device.hold("PUT");
        act(R.string._Upload, "song.txt");
        assertTrue(app.waitForText(app.main.getString(R.string._UploadProcessing)));
        app.device.hold(null);
        assertTrue(app.waitForText(app.main.getString(R.string._UploadCompleted)));
        // Uploads go to the device's AirBox/Uploads folder with the phone file's content.
        assertEquals("la la", read(device("Uploads/song.txt")));
    }

    @Test
    public void asksBeforeOverwritingAnUpload() throws Exception {
        // The device already holds Uploads/song.txt with the content Uploads/song.txt, so
        // uploading the phone's song.txt collides with it.
        start("Uploads/song.txt");
        Files.write(new File(AppUtils.externalPath, "song.txt").toPath(), "la la".getBytes());
        app.tap(app.main.getString(R.string._MyDevice));
        open(R.string._AllFiles);
        act(R.string._Upload, "song.txt");
        assertTrue(app.waitFor(() -> dialog() != null && dialog().isShowing()));
        assertEquals(app.main.getString(R.string._ErrorFileExist), shadowOf(dialog()).getTitle().toString());
        assertEquals(app.main.getString(R.string._Overwrite), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.main.getString(R.string._OverwriteAll), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // No keeps the device's file and the row tells why; Overwrite replaces it.
        press(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the device's file as it was, and the row shows the failure text joined to the
        // reason by " - ".
        assertTrue(app.waitForText(app.main.getString(R.string._UploadFailed) + " - " + app.main.getString(R.string._ErrorFileExist)));
        assertEquals("Uploads/song.txt", read(device("Uploads/song.txt")));
        act(R.string._Upload, "song.txt");
        assertTrue(app.waitFor(() -> dialog() != null && dialog().isShowing()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.waitForText(app.main.getString(R.string._UploadCompleted)));
        assertEquals("la la", read(device("Uploads/song.txt")));
    }

    @Test
    public void deletesTheSelectionOnceConfirmed() throws Exception {
        start("Trip/a.txt", "Trip/b.txt");
        open(R.string._AllFiles, "AirBox", "Trip");
        app.tap(app.main.getString(R.string._Edit));
        app.tap(app.main.getString(R.string._SelectAll));
        // Select All and then Select None leave nothing checked, and the action bar then offers
        // New Folder and not Delete.
        app.tap(app.main.getString(R.string._SelectNone));      // nothing checked: New Folder instead of Delete
        assertTrue(app.texts().contains(app.main.getString(R.string._NewFolder)));
        assertFalse(app.texts().contains(app.main.getString(R.string._Delete)));
        app.tap(app.main.getString(R.string._SelectAll));
        app.tap(app.main.getString(R.string._Delete));
        assertEquals(app.main.getString(R.string._ConfirmDelete), shadowOf(dialog()).getTitle().toString());
        // The message counts 0 folders and 2 files, for a.txt and b.txt.
        assertEquals(String.format(app.main.getString(R.string._DirectoriesFiles), 0, 2), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The device folder must end up empty, and the list then shows the no-record text.
        assertTrue(app.waitFor(() -> device("Trip").list().length == 0));
        assertTrue(app.waitForText(app.main.getString(R.string._NoRecord)));
    }

    /** Takes AirBox/notes.txt with the button (Copy or Move), opens Trip and pastes it there. */
    private void pasteNotesIntoTrip(int button) throws Exception {
        // Copy and move run the same steps; each caller then checks whether the source is still
        // there.
        start("notes.txt");
        open(R.string._AllFiles, "AirBox");
        act(button, "notes.txt");
        app.tap("Trip");
        assertTrue(app.waitForText("/AirBox/Trip"));
        app.tap(app.main.getString(R.string._Paste));
        assertTrue(app.waitFor(() -> device("Trip/notes.txt").exists()));
    }

    @Test
    public void movesTheSelectionIntoAFolder() throws Exception {
        pasteNotesIntoTrip(R.string._Move);
        assertFalse(device("notes.txt").exists());
    }

    @Test
    public void copiesTheSelectionIntoAFolder() throws Exception {
        pasteNotesIntoTrip(R.string._Copy);
        // The copy leaves the source in place with its content unchanged.
        assertEquals("notes.txt", read(device("notes.txt")));
    }

    @Test
    public void createsANewFolder() throws Exception {
        start();
        open(R.string._AllFiles, "AirBox");
        act(R.string._NewFolder);
        enter("Album");
        assertTrue(app.waitFor(() -> rows().contains("Album")));
        assertTrue(device("Album").isDirectory());
    }

    @Test
    public void renamesKeepingTheExtension() throws Exception {
        start("notes.txt");
        open(R.string._AllFiles, "AirBox");
        act(R.string._Rename, "notes.txt");
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        // The rename dialog shows the name without its extension, and .txt is added back to what
        // is typed, so memo becomes memo.txt.
        assertEquals("notes", input.getText().toString());
        enter("memo");
        assertTrue(app.waitFor(() -> rows().contains("memo.txt")));
        assertEquals("notes.txt", read(device("memo.txt")));
    }

    @Test
    public void listsFoldersFirstByNameThenFilesByTypeNewestFirst() throws Exception {
        start("Trip/old.txt", "Trip/new.txt", "Trip/song.mp3");
        // The folders are made after start(); the expected order puts Zoo before apple, as a
        // comparison that sorts uppercase before lowercase does.
        new File(data, "AirBox/Trip/apple").mkdir();
        new File(data, "AirBox/Trip/Zoo").mkdir();
        // old.txt is dated back 86400000 ms, one day, so new.txt comes before it among the text
        // files, while song.mp3 sorts ahead of both by type.
        device("Trip/old.txt").setLastModified(System.currentTimeMillis() - 86400000L);
        open(R.string._AllFiles, "AirBox", "Trip");
        assertTrue(app.waitFor(() -> rows().size() == 5));
        assertEquals(Arrays.asList("Zoo", "apple", "song.mp3", "new.txt", "old.txt"), rows());
    }

    @Test
    public void searchesByNameThroughTheFolders() throws Exception {
        start("notes.txt", "Trip/plan.txt", "Trip/b.mp3");
        open(R.string._AllFiles, "AirBox");
        // The toolbar's Search button (after Back and the title) is never made visible; its click opens the search bar.
        app.tap(((ViewGroup) browser().backButton.getParent()).getChildAt(2));
        assertEquals(View.VISIBLE, browser().searchBar.getVisibility());
        browser().searchInput.setText("plan");
        // The search bar's second child runs the search from /AirBox; only Trip's plan.txt matches
        // plan.
        app.tap(browser().searchBar.getChildAt(1));
        assertTrue(app.waitFor(() -> rows().equals(Arrays.asList("plan.txt"))));
    }

    @Test
    public void stopsATransferOrAllOfItsKind() throws Exception {
        start("a.txt", "b.txt");
        open(R.string._AllFiles, "AirBox");
        app.device.hold("GET");                 // b.txt (the top row) downloads first, held by the device; a.txt waits its turn
        act(R.string._Download, "a.txt", "b.txt");
        assertTrue(app.waitForText(app.main.getString(R.string._DownloadProcessing)));
        // Tapping a row whose download is still waiting asks to stop it, and the dialog's message
        // names the file.
        app.tap("a.txt");
        assertEquals(app.main.getString(R.string._DownloadConfirmStop), shadowOf(dialog()).getTitle().toString());
        assertEquals("a.txt", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Checked right after the press, because press() has already idled.
        assertTrue(app.texts().contains(app.main.getString(R.string._DownloadAborted)));
        app.tap("b.txt");
        assertEquals(app.main.getString(R.string._CancelAll), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Cancel All, then the device answers. The row clears a stopped state 2 s after showing it, so
        // the app's clock stands still until the transfer has read the answer and seen the stop.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // idle() runs only the tasks already due and leaves the looper's clock where it is, unlike
        // app.idle(), which moves it forward.
        shadowOf(Looper.getMainLooper()).idle();
        // b.txt's transfer is taken from the fragment's items at its shown row's index, which
        // matches while every item is shown as a row.
        FileTransfer running = ((FileItem) browser().items.get(rows().indexOf("b.txt"))).transfer;
        app.device.hold(null);
        // Polls in real time, up to 500 × 10 ms = 5 s, until the transfer has read the released
        // answer, before the looper runs again.
        for (int i = 0; i < 500 && running.progress < 100; i++)
            Thread.sleep(10);
        assertTrue(app.waitFor(() -> !AppMain.fileService.isWorking()));
        // Neither file reaches the phone: a.txt was stopped on its own, and b.txt by Cancel All.
        assertFalse(new File(AppUtils.externalPath, "AirBox/a.txt").exists());
        assertFalse(new File(AppUtils.externalPath, "AirBox/b.txt").exists());
    }

    @Test
    public void opensADeviceDocumentInAnotherApp() throws Exception {
        start("notes.txt");
        open(R.string._AllFiles, "AirBox");
        app.tap("notes.txt");
        // Tapping a device file leads to a view intent being started; peek leaves it queued for
        // the next line to take.
        assertTrue(app.waitFor(() -> shadowOf(app.main).peekNextStartedActivity() != null));
        Intent view = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type follows from the .txt name, and the data URI points at a local file holding the
        // device file's content.
        assertEquals("text/*", view.getType());
        assertEquals("notes.txt", read(new File(view.getData().getPath())));
    }

    @Test
    public void goesOfflineWhileTheDeviceHasNoStorage() throws Exception {
        start("notes.txt");
        open(R.string._AllFiles, "AirBox");
        File out = new File(folder.getRoot(), "unplugged");
        // Renaming the data folder away leaves the device without it; menu item 2 then reloads and
        // the no-storage text shows.
        assertTrue(data.renameTo(out));             // the storage is taken out: the device answers 404
        shadowOf(app.main).clickMenuItem(2);
        assertTrue(app.waitForText(app.main.getString(R.string._NoStorageMedia)));
        assertTrue(AppMain.fileService.isOffline());
        // Moving the folder back and reloading lists notes.txt again and clears the offline state.
        assertTrue(out.renameTo(data));
        shadowOf(app.main).clickMenuItem(2);
        assertTrue(app.waitFor(() -> rows().contains("notes.txt")));
        assertFalse(AppMain.fileService.isOffline());
    }
}
