/*
 * Loads the app's package name, strings, a drawable, an animator and a raw resource by name from
 * Robolectric's application context. These checks fail if the app's resources are not visible to
 * the test runtime.
 */
package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build wires the app's manifest and resources into the host: they load by their names. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesLoadByName() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        assertEquals("com.evvetro.AirBox", context.getPackageName());

        // getIdentifier returns 0 for an unknown name, so getString would then throw instead of
        // returning text.
        int okId = resources.getIdentifier("_OK", "string", context.getPackageName());
        assertEquals("OK", resources.getString(okId));
        int failedId = resources.getIdentifier("_DownloadFailed", "string", context.getPackageName());
        assertEquals("Download failed", resources.getString(failedId));
        // The arguments 3 and 4 fill the string's two placeholders in order.
        assertEquals("3 folders, 4 files", resources.getString(R.string._DirectoriesFiles, 3, 4));

        int iconId = resources.getIdentifier("mt_032_play_white", "drawable", context.getPackageName());
        BitmapDrawable icon = (BitmapDrawable) resources.getDrawable(iconId, null);
        // A width of 32 shows that the bitmap loaded at its pixel size.
        assertEquals(32, icon.getBitmap().getWidth());

        int slideId = resources.getIdentifier("mt_slide_in_from_left", "anim", context.getPackageName());
        assertNotNull(AnimatorInflater.loadAnimator(context, slideId));
        // A nonzero id is enough to show the raw sound is packaged.
        assertTrue(resources.getIdentifier("beep_twice", "raw", context.getPackageName()) != 0);
    }
}
