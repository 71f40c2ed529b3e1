/*
 * Posts one notification per push message through the system NotificationManager, creating the
 * "push" channel first on Android O and later. Each call takes a fresh id from nextId and uses it
 * as both the notification id and the PendingIntent request code, so messages stack instead of
 * replacing one another. clearAllNotification cancels every notification the app has posted.
 */
package com.elveza.android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elveza.android.constants.ActivityNames;
import com.elveza.android.push.interfaces.IPushMessage;
import com.elveza.android.util.AppContext;

/**
 * Shows push messages in the notification bar; tapping one opens the app's home screen with the
 * message (extra "push_message").
 */
public final class EmNotification {

    private static final String CHANNEL = "push";
    private static final EmNotification INSTANCE = new EmNotification();
    /**
     * Starts at 1 and only grows, within the life of the process.
     */
    private int nextId = 1;

    private EmNotification() {
    }

    public static EmNotification getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent callers never share an id.
     */
    public synchronized void notifyPM(IPushMessage message) {
        Context context = AppContext.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || message == null) {
            return;
        }
        // The channel is created only when missing, so later calls find it and skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent().setClassName(context, ActivityNames.HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("push_message", message);
        int id = nextId++;
        // A distinct request code per id keeps each message in its own intent; with a shared code,
        // FLAG_UPDATE_CURRENT would replace the extras of the earlier pending notifications.
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to a system icon when the application declares none (icon 0).
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getPushTitle(context))
                .setContentText(message.getShowDetail(true))
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    public void clearAllNotification() {
        // Cancels everything this app posted, not only the push notifications.
        NotificationManager manager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
