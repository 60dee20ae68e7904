/*
 * Broadcast receiver that, on a boot-completed intent, reads the auto-backup flag from the
 * preferences file named after the package. When that flag is set, it launches the main activity
 * marked as a boot start. The result is logged whether or not the launch happened.
 */
package com.evvetro.AirBox;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelralia.camera.AppUtils;

public class AppBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logBanner("onReceive", "");
        boolean startOnBoot = false;
        // The action is matched ignoring case. A null context or null intent skips straight to the
        // final log, which then reports false.
        if (context != null && intent != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            // Preferences come from the file named after the package, in private mode.
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            if (sp != null) {
                startOnBoot = sp.getBoolean("MTFileService_BackupAuto", false);
            }
            if (startOnBoot) {
                Intent mainActivity = new Intent(context, AppMain.class);
                // NEW_TASK is required when starting an activity from a receiver's context.
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // AppMain.enableResume reads this extra to mark itself busy, then removes it so a
                // later resume does not see it again.
                mainActivity.putExtra("MT_Main_IsStartOnBoot", true);
                try {
                    context.startActivity(mainActivity);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        AppUtils.logError("onReceive", "Result: " + String.valueOf(startOnBoot));
    }
}
