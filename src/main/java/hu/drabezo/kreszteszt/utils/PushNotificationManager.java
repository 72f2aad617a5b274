/*
 * Schedules a reminder notification that fires a week later through an AlarmManager broadcast to
 * PushNotificationPublisher, which receives the built notification as an extra. A
 * shared-preferences flag makes scheduleNotification act only once, and nothing here resets it.
 * Tapping the notification opens the app's store listing, and getGooglePlayIntent also serves
 * KTHelper.navigateToGoogleStore.
 */
package hu.drabezo.kreszteszt.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import hu.drabezo.kreszteszt.R;
import hu.drabezo.kreszteszt.activities.SplashActivity;

import java.util.Calendar;

public class PushNotificationManager {

    private static final String TAG = "PushNotificationManager";

    private static final String SP_NAME = "pushNotification";
    private static final String SP_PUSH_SEND_KEY = "pushIsSend";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long PUSH_DELAY = 604800000; //week

    public static void scheduleNotification(Context context) {
        // Once the flag is set, later calls return before building anything.
        if (isPushScheduled(context)) return;

        Notification n = getNotification(context);
        // Auto-cancel removes the notification from the shade once it is tapped.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(context, PushNotificationPublisher.class);
        notificationIntent.putExtra(PushNotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(PushNotificationPublisher.NOTIFICATION, n);

        PendingIntent broadcast;
        // Android 12 and later require every PendingIntent to state its mutability; older versions
        // use FLAG_UPDATE_CURRENT, which replaces the extras of a pending intent that already
        // exists for request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            broadcast = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            broadcast = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The trigger time is wall-clock now plus a week; RTC_WAKEUP wakes the device, though
        // set() lets the system deliver the alarm somewhat later.
        long futureInMillis = Calendar.getInstance().getTimeInMillis() + PUSH_DELAY;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, broadcast);

        // The flag is written only after the alarm is registered.
        pushScheduled(context);
    }

    private static Notification getNotification(Context context) {
        Intent notificationIntent = getGooglePlayIntent(context);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The store intent is implicit, so the PendingIntent is immutable on every version: no app
        // it is handed to can fill in or redirect it.
        PendingIntent intent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        // Title and expanded big-text body come from string resources; the content text repeats
        // the message for the collapsed view.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(context.getResources().getString(R.string.push_title));
        builder.setStyle(new Notification.BigTextStyle().bigText(context.getResources().getString(R.string.push_message)));
        builder.setContentText(context.getResources().getString(R.string.push_message));
        builder.setSmallIcon(R.drawable.ic_kreszteszt_push);
        builder.setContentIntent(intent);

        return builder.build();
    }

    /**
     * The default form falls back to the splash screen instead of null.
     */
    private static Intent getGooglePlayIntent(Context context) {
        return getGooglePlayIntent(context, true);
    }

    /**
     * Builds a market: link for this package; the catch branches give the web listing for
     * ActivityNotFoundException and, for any other exception, the splash screen when isDefault is
     * true or null when it is false.
     */
    public static Intent getGooglePlayIntent(Context context, boolean isDefault) {
        Intent goToMarket;
        String packageName = context.getPackageName();
        try {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } catch (ActivityNotFoundException anfe) {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        } catch (Exception e) {
            if (isDefault) {
                goToMarket = new Intent(context, SplashActivity.class);
            } else {
                goToMarket = null;
            }
        }
        return goToMarket;
    }

    private static void pushScheduled(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(SP_PUSH_SEND_KEY, true);
        // apply writes the preference in the background.
        edit.apply();
    }

    private static boolean isPushScheduled(final Context context) {
        KTHelper.log(TAG, "isPushScheduled");
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the first call on a fresh install schedules the notification.
        return sp.getBoolean(SP_PUSH_SEND_KEY, false);
    }
}
