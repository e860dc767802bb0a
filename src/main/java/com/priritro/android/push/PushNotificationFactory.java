/*
 * Builds the system notification shown for each incoming Pushwoosh push. The app name is the
 * title, the push message is the body, and the ticker joins the two. The notification uses the
 * app's icon and primary color, closes when tapped and carries a red LED pattern.
 */
package com.priritro.android.push;

import android.app.Notification;
import android.graphics.Color;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pushwoosh.notification.NotificationFactory;
import com.pushwoosh.notification.PushMessage;
import com.priritro.android.R;

import java.util.Locale;

@Keep
public class PushNotificationFactory extends NotificationFactory {

	private Notification buildNotificationConfig(PushMessage pushMessage) {
		String appName = getApplicationContext().getString(R.string.app_name);
		String title = pushMessage.getMessage();
		// With message "Hello", the ticker is the app name followed by ": Hello".
		String message = String.format(Locale.getDefault(), "%s: %s", appName, title);

		// Targets the notification channel whose id is "default".
		NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), "default");
		notification.setContentTitle(appName);
		notification.setContentText(title);
		notification.setTicker(message);
		notification.setSmallIcon(R.drawable.ic_notification);
		notification.setAutoCancel(true);
		notification.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
		// Red LED, on for 100 ms and off for 1000 ms.
		notification.setLights(Color.RED, 100, 1000);
		notification.setWhen(System.currentTimeMillis());
		return notification.build();
	}

	@Override
	public Notification onGenerateNotification(PushMessage pushMessage) {
		return buildNotificationConfig(pushMessage);
	}
}
