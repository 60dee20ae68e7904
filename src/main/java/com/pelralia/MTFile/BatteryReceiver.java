/*
 * Watches battery-changed broadcasts for an MTFileService and turns plugging in and unplugging
 * into starting and stopping the auto-backup check. On charging, it schedules a BatteryCheckTask
 * on a new Timer, first after 5 s and then every 5 s. It does so only if auto-backup is on, no
 * timer exists, the check count is 0 and no backup is running. On discharging, it cancels the
 * check and resets the count; every other status is only logged.
 */
package com.pelralia.MTFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.pelralia.camera.AppUtils;

import java.util.Timer;

final class BatteryReceiver extends BroadcastReceiver {
    final MTFileService owner;

    BatteryReceiver(MTFileService service) {
        super();
        owner = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {

            String action = intent.getAction();

            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                AppUtils.logBanner("rcvrBatteryMonitor:onReceive", "");
                // The value is -1 when the extra is missing, and it falls to the default case just
                // like a full or not-charging status.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                switch(status) {
                case BatteryManager.BATTERY_STATUS_CHARGING: {
                    //Charger is connected
                    if (owner.autoBackup && owner.batteryCheckCount == 0 &&
                            owner.batteryTimer == null && !owner.isBackupRunning()) {
                        AppUtils.logMessage("Start Auto Backup");
                        owner.batteryTimer = new Timer();
                        if (owner.batteryTimer != null) {
                            try {
                                //Check every 5 seconds
                                owner.batteryTimer.schedule(new BatteryCheckTask(BatteryReceiver.this),
                                                         5000L, 5000L);
                            } catch (IllegalArgumentException exArg) {
                                // If scheduling fails, batteryTimer stays set with no task on it,
                                // so later charging broadcasts do not schedule again until
                                // something clears batteryTimer.
                                exArg.printStackTrace();
                            } catch (IllegalStateException exState) {
                                exState.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                    // Unplugging stops the timer and resets batteryCheckCount, so the next charge can
                    // start a new check.
                    owner.cancelBatteryCheck();
                    owner.batteryCheckCount = 0;
                    break;
                }
                default:
                    break;
                }
                // This is logged for every battery-changed broadcast, whatever the status.
                AppUtils.logError("rcvrBatteryMonitor:onReceive", "Status: " + String.valueOf(status));
            }
        }
    }

}// BatteryReceiver
