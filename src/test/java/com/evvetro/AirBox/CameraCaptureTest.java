/*
 * Opens the camera from the Uploaded Files list and checks that a photo and then a video reach the
 * device's AirBox/Uploads folder. It also checks that a recorder failing to start leaves the
 * capture controls usable. openCamera() registers one camera and lets the bitmap decoder accept
 * the empty picture. It then starts the app and presses the menu item until a CameraFragment is
 * attached and holds its camera. Two shadows replace platform parts. MediaScanner holds scan
 * callbacks until the test runs them, and RecorderThatFailsToStart makes MediaRecorder.start throw
 * for one test.
 */
package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The camera takes a photo and a video straight to the device's transfers folder (AirBox/Uploads). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = CameraCaptureTest.MediaScanner.class)
public class CameraCaptureTest extends ScreenTestBase {

    /** Starts the app and opens the camera from the Uploaded Files list, as a user does. */
    private CameraFragment openCamera() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers camera 0 with a default CameraInfo, so the fragment has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        // Robolectric's camera hands over an empty picture; let the decoder accept it.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        app = AppRun.start(folder.newFolder("device"), "127.0.0.14", 30);
        assertTrue(app.waitForText(app.main.getString(R.string._UploadedFiles)));
        app.tap(app.main.getString(R.string._UploadedFiles));
        // The camera icon, once the list has loaded (a loading list ignores it).
        assertTrue(app.waitFor(() -> camera() != null || !shadowOf(app.main).clickMenuItem(1)));
        CameraFragment camera = camera();
        assertTrue(app.waitFor(() -> camera.camera != null));
        return camera;
    }

    @Test
    public void aPhotoAndAVideoReachTheDevice() throws Exception {
        CameraFragment camera = openCamera();
        File uploads = new File(app.data, "AirBox/Uploads");

        app.tap(camera.shutterButton);
        app.tap(camera.confirmButton);
        assertTrue(app.waitFor(() -> names(uploads).startsWith("IMG_")));
        assertTrue(names(uploads).endsWith(".jpg"));

        // Tapping the animation layer makes the next shutter tap record, as the recording flag
        // checked after it shows.
        app.tap(camera.animationLayer);
        app.tap(camera.shutterButton);
        assertTrue(camera.recording);
        assertEquals(View.VISIBLE, camera.timerText.getVisibility());
        // The timer reads 00:00:0N; waiting for N between 1 and 9 shows that the timer is ticking
        // on the idled looper.
        assertTrue(app.waitFor(() -> camera.timerText.getText().toString().matches("00:00:0[1-9]")));
        // This must happen before the stop and confirm taps, so the file has content when the
        // confirm step sends it on.
        Files.write(new File(camera.recordingFile).toPath(), "video".getBytes()); // what the recorder wrote
        app.tap(camera.shutterButton);
        assertNull(camera.timer);
        app.tap(camera.confirmButton);
        assertTrue(app.waitFor(() -> names(uploads).contains("VID_")));
        assertTrue(names(uploads).endsWith(".mp4"));

        // The held scan callbacks are delivered only now, after both files reached the device;
        // cancelling then returns to the list, which must show the VID_ row.
        MediaScanner.reports.forEach(Runnable::run);
        app.tap(camera.cancelButton);
        assertTrue(app.waitFor(() -> app.texts().stream().anyMatch(text -> text.startsWith("VID_"))));
    }

    @Test
    @Config(shadows = RecorderThatFailsToStart.class)
    public void aVideoThatFailsToStartGivesTheCameraAndTheControlsBack() throws Exception {
        CameraFragment camera = openCamera();
        app.tap(camera.animationLayer);
        app.tap(camera.shutterButton);
        // This shadow's start() throws, so the fragment must drop the recorder, leave recording
        // off, show cancel again and keep the timer hidden.
        assertFalse(camera.recording);
        assertNull(camera.recorder);
        assertEquals(View.VISIBLE, camera.cancelButton.getVisibility());
        assertEquals(View.INVISIBLE, camera.timerText.getVisibility());
    }

    private CameraFragment camera() {
        for (android.app.Fragment fragment : app.main.getFragmentManager().getFragments())
            if (fragment instanceof CameraFragment)
                return (CameraFragment) fragment;
        return null;
    }

    private static String names(File folder) {
        // Sorting makes the joined string predictable: IMG_ sorts before VID_, so after the video
        // the string starts with IMG_ and ends with .mp4.
        String[] names = folder.list();
        java.util.Arrays.sort(names);
        return String.join(" ", names);
    }

    /** A device's recorder that cannot start. */
    @Implements(MediaRecorder.class)
    public static class RecorderThatFailsToStart extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    /** Android's media scanner: it reports the files scanned when the test lets it (here after the uploads). */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Static, so the shadow's static scanFile and the test share the same list of held
         * callbacks.
         */
        static final List<Runnable> reports = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            // Only the first path is reported, with a file URI built from that path.
            reports.add(() -> listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0]))));
        }
    }
}
