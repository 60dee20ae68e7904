package com.evvetro.AirBox;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, as the README's start command does (not part of the test run): AppMain as Android
 * starts it, against the device at airbox.device.host, which must be running; prints the texts the screen shows
 * once connected and saves the screen to target/airbox-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("robolectric.bindRealServices", "true");
        AppMain main = Robolectric.buildActivity(AppMain.class).setup().visible().get();
        AppRun app = new AppRun(null, null, main);
        boolean connected = app.waitForText(main.getString(R.string._Connected));
        for (String text : app.texts())
            System.out.println(text);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/airbox-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue("not connected to " + System.getProperty("airbox.device.host"), connected);
    }
}
