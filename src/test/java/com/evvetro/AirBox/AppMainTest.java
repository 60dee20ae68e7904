package com.evvetro.AirBox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AppMain, started as Android starts it, binds the file service and shows the main menu connected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the admin's menu: every row shows at once
public class AppMainTest extends ScreenTestBase {

    @Test
    public void startsConnectedOnTheMainMenu() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.2", 30);
        app.waitForText(app.main.getString(R.string._UploadedFiles));     // the menu reloads once connected
        List<String> texts = app.texts();
        // The Cloud Drive tab takes the device's name, over its rows and the green status line.
        assertTrue(texts.toString(), texts.contains(app.main.getString(R.string._Connected)));
        assertFalse(texts.toString(), texts.contains(app.main.getString(R.string._CloudDrive)));
        assertTrue(texts.toString(), texts.contains(app.main.getString(R.string._UploadedFiles)));   // an admin's device rows
    }
}
