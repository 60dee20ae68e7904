/*
 * Starts the app against a local device server, opens device settings and taps the Automatic
 * backup row to turn it on, then sends a boot-completed broadcast. It checks that the next
 * recorded start is AppMain, carrying the MT_Main_IsStartOnBoot extra set to true. A second tap
 * turns the row off, and the same broadcast must then start nothing. Both checks read the same
 * ShadowApplication queue of started activities.
 */
package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** At boot the app starts itself only when Automatic backup (device settings) is on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppBootTest extends ScreenTestBase {

    @Test
    public void startsAtBootOnlyWithAutomaticBackupOn() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.14", 30);
        assertTrue(app.waitForText(app.main.getString(R.string._Settings)));
        app.tap(app.main.getString(R.string._Settings));
        String automaticBackup = app.main.getString(R.string._BackupAuto);
        assertTrue(app.waitForText(automaticBackup));
        ShadowApplication android = shadowOf(app.main.getApplication());

        app.tap(automaticBackup);
        // Drops any starts recorded before the broadcast, so the start read next can only come
        // from it.
        android.clearNextStartedActivities();
        app.main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.idle();
        Intent started = android.getNextStartedActivity();
        assertEquals(AppMain.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("MT_Main_IsStartOnBoot", false));

        assertTrue(app.waitForText(automaticBackup));
        // The second tap turns the setting off again, so after the broadcast the queue holds
        // nothing and the read below returns null.
        app.tap(automaticBackup);
        app.main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.idle();
        assertNull(android.getNextStartedActivity());
    }
}
