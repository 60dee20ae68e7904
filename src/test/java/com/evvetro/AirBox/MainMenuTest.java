package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main menu's tabs and rows as the login allows them: the admin's full rows, a guest's Public Files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainMenuTest extends ScreenTestBase {

    @Test
    public void adminSeesEveryRowAndTheCameraIcon() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.11", 30);
        // The wait's result is ignored, so if Settings never appears, the next assertion reports
        // the rows that were shown.
        app.waitForText(app.main.getString(R.string._Settings));
        assertTrue(app.texts().toString(), app.texts().containsAll(texts(R.string._AllFiles, R.string._Music, R.string._Photos,
                R.string._Videos, R.string._Documents, R.string._UploadedFiles, R.string._PublicFiles, R.string._Settings, R.string._Connections)));
        // The Connected label's left compound drawable (index 0) is the status dot, and green
        // means the connection is up.
        assertEquals(R.drawable.mt_016_ball_green,
                shadowOf(app.find(app.main.getString(R.string._Connected)).getCompoundDrawables()[0]).getCreatedFromResId());

        app.tap(app.main.getString(R.string._MyDevice));
        assertTrue(app.texts().toString(), app.texts().containsAll(texts(R.string._AllFiles, R.string._Music, R.string._Photos,
                R.string._Videos, R.string._Documents, R.string._DownloadedFiles, R.string._Settings, R.string._Connections)));
        // My Device lists Downloaded Files instead of Uploaded Files.
        assertFalse(app.texts().contains(app.main.getString(R.string._UploadedFiles)));

        app.tap(app.menuIcon(1));
        // Fragment id 1001 is the container that menu icon 1 fills with the camera.
        assertTrue(app.main.getFragmentManager().findFragmentById(1001) instanceof CameraFragment);
    }

    @Test
    public void guestSeesOnlyPublicFilesAndConnections() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.11", 30);
        app.tap(app.main.getString(R.string._Connections));
        app.tapDetails("127.0.0.11");
        // Field 3 is the password, and the device server supplies the guest password.
        app.type(3, app.device.get("guest"));
        app.tap(app.menuIcon(1));
        app.tap("127.0.0.11");
        assertTrue(app.waitForText(app.main.getString(R.string._Connected)));
        // The menu reloads once connected.
        app.waitFor(() -> app.texts().contains(app.main.getString(R.string._PublicFiles)) && !app.texts().contains(app.main.getString(R.string._AllFiles)));
        // A single snapshot lets all three assertions check the same list.
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(texts(R.string._PublicFiles, R.string._Connections)));
        assertFalse(texts.toString(), texts.contains(app.main.getString(R.string._AllFiles)));
        assertFalse(texts.toString(), texts.contains(app.main.getString(R.string._Settings)));
    }

    private List<String> texts(Integer... ids) {
        // Resolves the ids through the activity, so expected texts match the displayed locale.
        return Arrays.stream(ids).map(app.main::getString).toList();
    }
}
