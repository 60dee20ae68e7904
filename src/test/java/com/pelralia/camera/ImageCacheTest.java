/*
 * Checks two cache paths under Robolectric. An ImageLoadTask without a path, queued and started on
 * an ImageLoader, must clear its loading flag. AppUtils.saveStreamToFile must write a stream's
 * bytes to a file under the cache path and return that file's path, or return null when reading
 * the stream fails.
 */
package com.pelralia.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image cache: loading tasks in their queue, and streams copied to cache files. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTaskWithoutAPathFinishesAndFreesTheQueue() throws Exception {
        ImageLoader loader = new ImageLoader();
        ImageLoadTask task = new ImageLoadTask(loader, 0, null, new ImageView(RuntimeEnvironment.getApplication()), null, 0, null);
        loader.tasks.add(task);
        loader.processQueue();
        // Runs up to 100 rounds of a 20 ms sleep and a main-looper idle, about 2 s in all,
        // stopping as soon as the task stops loading.
        for (int i = 0; i < 100 && task.loading; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(task.loading);
    }

    @Test
    public void aStreamIsSavedUnderItsNameOrGivesNullWhenTheCopyFails() throws Exception {
        // Points the static cache path at this test's temporary folder, ending in a separator.
        AppUtils.appCachePath = folder.getRoot().getPath() + "/";
        String saved = AppUtils.saveStreamToFile(new ByteArrayInputStream(new byte[] {1, 2, 3}), "photo.jpg");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(saved)));
        // Its first read throws, as a dropped connection would.
        InputStream cut = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        };
        assertNull(AppUtils.saveStreamToFile(cut, "/a/photo.jpg"));
    }
}
