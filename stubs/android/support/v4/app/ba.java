/*
 * Stand-in for the support library's NotificationCompat.Builder under its shrunk name, over the
 * framework's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ba {
    private final Notification.Builder builder;

    public ba(Context context) {
        builder = new Notification.Builder(context);
    }

    /** setAutoCancel(true) */
    public final ba a() {
        builder.setAutoCancel(true);
        return this;
    }

    /** setSmallIcon(int) */
    public final ba a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** setProgress(max, progress, indeterminate) */
    public final ba a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** setContentIntent(PendingIntent) */
    public final ba a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** setLargeIcon(Bitmap) */
    public final ba a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** setContentTitle(CharSequence) */
    public final ba a(String title) {
        builder.setContentTitle(title);
        return this;
    }

    /** setVibrate(long[]) */
    public final ba a(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    /** setStyle(BigTextStyle) */
    public final ba a(bb style) {
        builder.setStyle(style.style);
        return this;
    }

    /** setOnlyAlertOnce(true) */
    public final ba b() {
        builder.setOnlyAlertOnce(true);
        return this;
    }

    /** build() */
    public final Notification c() {
        return builder.build();
    }
}
