/*
 * Turns incoming GCM push messages into a single system notification. onHandleIntent logs every
 * extra and ignores messages whose sender contains "google". It takes the text either from a
 * string resource key with format arguments or from a plain message extra, saves any family id,
 * and adds the text to the notifications kept by PushManager. It then builds one notification from
 * the full stored list: big-text style for one message and inbox style for several. Nothing is
 * shown when the user has turned notifications off or an activity of this app is in front, and the
 * wakeful intent is completed on every path.
 */
package com.galtaren.webapp.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galtaren.webapp.R;
import com.galtaren.webapp.receiver.GcmBroadcastReceiver;
import com.galtaren.webapp.ui.activity.EntryActivity;
import com.galtaren.webapp.util.PushManager;
import com.galtaren.webapp.util.SharedPreferenceManager;
import com.galtaren.webapp.util.logging.Cabin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

/**
 * Service that receives GCM messages and displays a notification.
 */
public class GcmIntentService extends IntentService {

    /**
     * Extra holding the name of a string resource that serves as the message template.
     */
    private final static String EXTRA_STRING_KEY = "loc-key";
    private final static String EXTRA_FAMILY_ID = "FamilyId";
    /**
     * Extra holding a bracketed, quoted list of format arguments for that template.
     */
    private final static String EXTRA_STING_ARGS = "loc-args";
    private final static String LOG_TAG = "PushNotifications";

    private NotificationManager mNotificationManager;
    private ArrayList<String> messages = new ArrayList<String>();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = this.getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // An intent without extras only gets its wakeful intent completed below.
        if (!extras.isEmpty()) {
            for (String k : extras.keySet()) {
                Object v = extras.get(k);
                Cabin.log(4, LOG_TAG, String.format("Extra Received :: %s %s (%s)",
                        k,
                        v.toString(),
                        v.getClass().getName()));
            }

            // Messages from a sender containing "google" stop here once the wakeful intent is
            // completed. The return skips the completion call at the end of the method.
            if (extras.get("from") != null && extras.get("from").toString().contains("google")) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Notification n;

                String message = "";

                String key = extras.getString(EXTRA_STRING_KEY);
                if (key != null) {
                    // Looks the key up as a string resource in this package. getIdentifier returns
                    // 0 when no such resource exists, which leaves message empty.
                    int resId = this.getResources().getIdentifier(key, "string", this.getPackageName());
                    if (resId != 0) {
                        message = this.getResources().getString(resId);
                    }

                    String loc_args = extras.getString(EXTRA_STING_ARGS);
                    // Arguments are applied only when both the argument string and the resolved
                    // template are non-empty.
                    if (!TextUtils.isEmpty(loc_args) && !TextUtils.isEmpty(message)) {
                        // Strips the brackets and quotes to get a comma list, first turning an
                        // empty quoted argument into a space so that split keeps it. Example:
                        // ["x",""] becomes "x"," " and then x, followed by a space, which splits
                        // into x and a single space.
                        loc_args = loc_args.replace("[", "").replace("]", "").replace("\"\"", "\" \"").replace("\"", "");
                        String[] _args = loc_args.split(",");

                        if (_args.length > 0) {
                            try {
                                message = String.format(message, _args);
                            } catch (IllegalFormatException e) {
                                Cabin.log(4, LOG_TAG, "Could not format message for " + key);
                            }
                        }
                    }
                }
                else if (extras.get("message") != null) {
                    message = extras.get("message").toString();
                }
                else {
                    Cabin.log(4, LOG_TAG, "No Message Extra Found");
                }

                String newFamilyId = extras.getString(EXTRA_FAMILY_ID);
                if (!TextUtils.isEmpty(newFamilyId)) {
                    // Saved under previous-family-id whenever FamilyId is non-empty, whether or
                    // not any message text was found.
                    SharedPreferenceManager.setStringValue(context, "previous-family-id", newFamilyId);
                }

                // Falls back to the plain message extra when a key was present but gave no
                // resource or an empty text.
                if (TextUtils.isEmpty(message) && extras.get("message") != null) {
                    message = extras.get("message").toString();
                }

                if (!TextUtils.isEmpty(message)) {
                    // Only non-empty texts are stored, but the notification is rebuilt from the
                    // whole stored list either way.
                    PushManager.getInstance().storeNotification(context, message);
                }

                List<String> messages = PushManager.getInstance().getNotifications(context);

                // Returns null when nothing should be shown, and then no notification is posted.
                n = buildNotification(context, messages);
                if (n != null) {
                    this.sendNotification(n);
                }
            }
        }

        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Notification notification) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always uses id 1, so each post replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, notification);
    }

    private Notification buildNotification(Context context, List<String> messages) {
        Notification n = null;
        // Notifications count as on when the preference has never been set.
        Boolean shouldNotify = SharedPreferenceManager.getBooleanValue(context, "mobile-notifications-enabled", true);

        // Built only when notifications are enabled, no activity of this app is on top and at
        // least one message is stored; otherwise null is returned.
        if (shouldNotify && !isApplicationRunning(context) && messages.size() != 0)
        {
            if (messages.size() > 1) {
                n = this.createInboxNotification(context, messages);
            }
            else {
                n = this.createBigTextNotification(context, messages.get(0));
            }
        }
        return n;
    }

    private Notification createBigTextNotification(Context context, String message) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // Request code 0 and flags 0 are used for every notification, so the same pending intent
        // for EntryActivity is reused.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, EntryActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentText(message)
                        .setContentTitle(this.getResources().getString(R.string.app_name_title))
                        .setTicker(message)
                        .setSmallIcon(R.drawable.ic_stat_circle_icon_white)
                        .setLargeIcon(icon)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(contentIntent);

        return mBuilder.build();
    }

    private Notification createInboxNotification(Context context, List<String> messages) {
        Notification n;

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, EntryActivity.class), 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(String.format(getString(R.string.push_notification_updates_count_android), messages.size()))
                        .setContentText(messages.get(messages.size() - 1))
                        .setLargeIcon(icon)
                        .setSmallIcon(R.drawable.ic_stat_circle_icon_white)
                        .setNumber(messages.size())
                        .setTicker(messages.get(messages.size() - 1))
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);

        // The newest message, the last in the list, goes first in bold, and the loop then adds the
        // older ones from newest to oldest. For stored messages a, b, c the lines read c in bold,
        // then b, then a.
        inboxStyle.addLine(Html.fromHtml("<b>" + messages.get(messages.size() - 1) + "</b>"));
        inboxStyle.setSummaryText("Galtaren");

        for (int j = messages.size() - 2; j >= 0; j--) {
            inboxStyle.addLine(messages.get(j));
        }

        n = inboxStyle.build();

        return n;
    }

    private boolean isApplicationRunning(Context ctx) {
        boolean isActive = false;

        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the single topmost task is checked. The app counts as running only while one of its
        // activities is in front. Since Android 5 the list holds only this app's own tasks, so it
        // is empty when the app has none, and then the app is not in front.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(ctx.getPackageName()))
            isActive = true;

        return isActive;
    }
}
