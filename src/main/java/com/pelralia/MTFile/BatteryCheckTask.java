/*
 * Runs every 5 s while the device charges and auto-backup is waiting, and drives an MTFileService
 * through three cases. While a backup runs, it stops the timer. With no host yet and another app
 * in front, it brings the app forward through a PendingIntent that it builds once and then reuses.
 * With a host whose controller reports low battery, it stops the timer and either starts the
 * backup directly or broadcasts the status intent flagged for auto-backup. Each tick without a
 * running backup counts toward a limit of 20 ticks, after which the timer is cancelled.
 */
package com.pelralia.MTFile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;

import java.util.TimerTask;

final class BatteryCheckTask extends TimerTask {
    /**
     * The receiver whose service, owner.owner, holds all the state this task reads and changes.
     */
    final BatteryReceiver owner;

    BatteryCheckTask(BatteryReceiver receiver) {
        owner = receiver;
    }

    @Override
    public final void run() {
        // cancelBatteryCheck stops this timer, so no more ticks follow.
        if (owner.owner.isBackupRunning()) {
            //Cancel alarms and backup jobs on demand
            owner.owner.cancelBatteryCheck();
        } else {
            // With no host yet, the only action is to bring the app forward when another app
            // covers it.
            if (owner.owner.currentHost == null) {
                //Start app if battery is charging but host is not ready yet.
                if (AppUtils.isAnotherAppOnTop(owner.owner.activity)) {
                    if (owner.owner.contentIntent == null) {
                        // Lazy-create the PendingIntent
                        Context context = owner.owner.getApplicationContext();
                        if (context != null) {
                            try {
                                // The target activity class is looked up by the name held in
                                // BaseActivity.currentMessage; any lookup, initializer or linkage
                                // error leaves contentIntent null, so nothing is sent on this
                                // tick.
                                Intent notificationIntent = new Intent(context,
                                        Class.forName(BaseActivity.currentMessage));
                                // SINGLE_TOP together with CLEAR_TOP reuses an existing instance
                                // of the activity instead of stacking a new one.
                                notificationIntent.setFlags(
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // FLAG_NO_CREATE returns null unless a matching PendingIntent
                                // already exists; with null, the send below is skipped and the
                                // next tick tries again.
                                owner.owner.contentIntent = PendingIntent.getActivity(context, 0,
                                        notificationIntent, PendingIntent.FLAG_NO_CREATE);
                            } catch (ClassNotFoundException exClass) {
                                //Cannot start activity
                                exClass.printStackTrace();
                            } catch (ExceptionInInitializerError exInit) {
                                exInit.printStackTrace();
                            } catch (LinkageError exLink) {
                                exLink.printStackTrace();
                            }
                        }
                    }
                    if (owner.owner.contentIntent != null) {
                        try {
                            owner.owner.contentIntent.send();
                            // A successful send resets the count, so the 20-tick limit starts over
                            // while the app keeps being brought forward.
                            owner.owner.batteryCheckCount = 0;
                        } catch (PendingIntent.CanceledException exCanceled) {
                            exCanceled.printStackTrace();
                        }
                    }
                }
            } else {
                // All four must hold: a controller exists, GetBatteryStatus(3) returns true, its
                // low-battery flag is set, and there is a status intent to send.
                if (owner.owner.currentHost.hostController != null &&
                        owner.owner.currentHost.hostController.GetBatteryStatus(3) &&
                        owner.owner.currentHost.hostController.bLowBattery &&
                        owner.owner.statusIntent != null) {
                    // The timer is stopped before either branch runs, so this action fires once
                    // per timer.
                    owner.owner.cancelBatteryCheck();
                    if (AppUtils.isAnotherAppOnTop(owner.owner.activity)) {
                        // With another app in front, the backup starts here; otherwise the status
                        // intent is broadcast instead.
                        owner.owner.startBackup();
                    } else {
                        // Removing the previous operation's extras keeps receivers from reading a
                        // stale operation state next to the auto-backup flag.
                        owner.owner.statusIntent.removeExtra("MTFileOperation_State");
                        owner.owner.statusIntent.removeExtra("MTFileOperation_Name");
                        owner.owner.statusIntent.removeExtra("MTFileOperation_LongExtra");
                        owner.owner.statusIntent.removeExtra("MTFileOperation_AllDone");
                        //Wakeup application
                        owner.owner.statusIntent.putExtra(
                                "MTFileService_AutoBackup", true);
                        MTFileService.broadcastIntent(owner.owner, owner.owner.statusIntent);
                    }
                }
            }

            //Force cancel battery check task after more than 20 attempts
            ++owner.owner.batteryCheckCount;
            // Example: with ticks every 5 s and no successful send, the 21st tick, 105 s after
            // scheduling, cancels the timer.
            if (owner.owner.batteryCheckCount > 20)
                owner.owner.cancelBatteryCheck();
        }
    }

}// BatteryCheckTask
