/*
 * Checks that the camera fragment opens Robolectric's camera and writes a confirmed photo to its
 * file. The test registers a back camera, idles the main looper so the fragment can open it, then
 * captures a frame into `frameBuffer`. Pressing confirm starts the save, and the test polls until
 * the confirm button hides.
 */
package com.pelralia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;

/** The camera base fragment opens Robolectric's camera and saves a confirmed photo as a file. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void aConfirmedPhotoIsWrittenToItsFile() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Without a registered camera the fragment would have nothing to open. Id 0 is a back
        // camera mounted at 90 degrees.
        ShadowCamera.addCameraInfo(0, info);
        // Robolectric's camera hands over an empty picture; let the decoder accept it.
        ShadowBitmapFactory.setAllowInvalidImageData(true);

        FormTest.HostActivity activity = Robolectric.buildActivity(FormTest.HostActivity.class).setup().get();
        CameraFragment fragment = new CameraFragment();
        activity.replaceFragment(fragment);
        // Half a second of looper time lets the fragment open its camera before `camera` is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(fragment.camera);

        fragment.recordingFile = fragment.photoPath + "/IMG_test.jpg";
        fragment.camera.takePicture(null, null, (data, camera) -> fragment.frameBuffer = data);
        assertNotNull(fragment.frameBuffer);
        // The controls are hidden and confirm is shown by hand, putting the fragment in the state
        // it is in after taking a picture.
        fragment.showControls(false);
        fragment.confirmButton.setVisibility(View.VISIBLE);
        fragment.confirmButton.performClick();
        File photo = new File(fragment.recordingFile);
        // Polls up to 100 times at 20 ms intervals, about 2 s, until confirm hides. A hidden
        // confirm button marks the end of the save, after which the file must hold data and cancel
        // must be visible.
        for (int i = 0; i < 100 && fragment.confirmButton.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(photo.length() > 0);
        assertEquals(View.VISIBLE, fragment.cancelButton.getVisibility());
    }
}
