/*
 * Stand-in for the Pushwoosh SDK (version 5+ is not served): an app's factory (named by the manifest meta-data
 * "com.pushwoosh.notification_factory") makes each push's notification; show() puts it up, on its channel (made
 * when missing, named after its id); a tap on it opens the app's launcher screen.
 */
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public abstract class NotificationFactory {
    private Context context;

    public abstract Notification onGenerateNotification(PushMessage pushMessage);

    public final Context getApplicationContext() {
        return context;
    }

    /** A push arrived: the app's factory makes its notification, which is shown. */
    public static void show(Context context, PushMessage message) throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        String name = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.pushwoosh.notification_factory");
        NotificationFactory factory = (NotificationFactory) Class.forName(name).getDeclaredConstructor().newInstance();
        factory.context = context.getApplicationContext();
        Notification notification = factory.onGenerateNotification(message);
        // As the SDK does, a tap on the notification opens the app.
        if (notification.contentIntent == null) {
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(notification.getChannelId()) == null) {
            manager.createNotificationChannel(new NotificationChannel(notification.getChannelId(), notification.getChannelId(),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify((int) System.currentTimeMillis(), notification);
    }
}
