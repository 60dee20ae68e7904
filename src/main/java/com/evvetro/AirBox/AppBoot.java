package com.evvetro.AirBox;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelralia.camera.AppUtils;

/**
 * Relaunches AppMain after boot when the user has turned on automatic backup; every other
 * broadcast is only logged.
 */
public class AppBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.logBanner("onReceive", "");
        boolean startOnBoot = false;
        if (context != null && intent != null && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            // Preferences come from the file named after the package, in private mode (0).
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
            if (sp != null) {
                startOnBoot = sp.getBoolean("MTFileService_BackupAuto", false);
            }
            if (startOnBoot) {
                Intent mainActivity = new Intent(context, AppMain.class);
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is required when starting an
                // activity from a receiver's context.
                mainActivity.addFlags(268435456);
                // AppMain.enableResume reads this extra to mark itself busy.
                mainActivity.putExtra("MT_Main_IsStartOnBoot", true);
                try {
                    context.startActivity(mainActivity);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Logged on every broadcast, including ones that were not BOOT_COMPLETED.
        AppUtils.logError("onReceive", "Result: " + String.valueOf(startOnBoot));
    }
}
