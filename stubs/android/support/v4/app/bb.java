/*
 * Stand-in for the support library's NotificationCompat.BigTextStyle under its shrunk name, over
 * the framework's Notification.BigTextStyle.
 */
package android.support.v4.app;

import android.app.Notification;

public class bb {
    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** bigText(CharSequence) */
    public final bb a(CharSequence text) {
        style.bigText(text);
        return this;
    }

    /** setSummaryText(CharSequence): the plain "%d / %d" counter. */
    public final bb a(String summary) {
        style.setSummaryText(summary);
        return this;
    }
}
