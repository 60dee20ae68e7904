package com.evvetro.AirBox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import device.DeviceServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** AppMain, started as Android starts it, binds the file service and shows the main menu connected. */
@RunWith(RobolectricTestRunner.class)
public class AppMainTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private DeviceServer device;

    @After
    public void stopDevice() {
        System.clearProperty("robolectric.bindRealServices");
        if (device != null)
            device.stop();
    }

    private static void shownTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void startsConnectedOnTheMainMenu() throws Exception {
        System.setProperty("airbox.device.host", "127.0.0.2");
        device = DeviceServer.start("127.0.0.2", 30, folder.newFolder("device"), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric creates and binds the app's own MTFileService, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
        String connected = main.getString(R.string._Connected);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 300 && !texts.contains(connected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            shownTexts(main.getWindow().getDecorView(), texts);
        }
        // The Cloud Drive tab takes the device's name, over its rows and the green status line.
        assertTrue(texts.toString(), texts.contains(connected));
        assertFalse(texts.toString(), texts.contains(main.getString(R.string._CloudDrive)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string._Connections)));
    }
}
