/*
 * Broadcast receiver that takes a prebuilt Notification and its id from the intent extras and
 * shows it. Before posting, it registers a reminder channel and rebuilds the notification on that
 * channel.
 */
package hu.drabezo.kreszteszt.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.drabezo.kreszteszt.R;

/**
 * Posts the reminder notification that PushNotificationManager scheduled.
 */
public class PushNotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Without the extra the id is 0, and notifications posted with the same id replace one
        // another.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification is built without a channel, which API 26+ does not show; it gets one
        // here.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.push_title), NotificationManager.IMPORTANCE_DEFAULT));
        // recoverBuilder turns the notification's content back into a builder, so only the channel
        // id is added before it is rebuilt.
        notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(CHANNEL_ID).build();
        manager.notify(id, notification);
    }
}
