/*
 * Handles intents forwarded by a WakefulBroadcastReceiver for Google Cloud Messaging on the
 * IntentService worker thread. Send-error and deleted types are only logged. A normal message
 * posts a notification built from its "message" extra, then every extra is logged. Whatever the
 * type, the receiver's wake lock is released at the end of onHandleIntent.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Iterator;

import jp.quavitor.android.dragonhighlow.AndroidPlugin;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;

public class GCMIntentService extends IntentService {

    private static final String TAG = "Java/GCMIntentService";
    /**
     * Every notification uses this fixed ID, so a new message replaces the one still shown instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    
    public GCMIntentService() {
        // IntentService uses this string only as the name of its worker thread.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        // Null or empty extras skip every branch but still reach the wake-lock release below.
        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                DebugLogger.Loger(0,TAG,"messageType(error): " + messageType + ",body:" + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                DebugLogger.Loger(0,TAG,"messageType(deleted): " + messageType + ",body:" + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                DebugLogger.Loger(0,TAG,"messageType(message): " + messageType + ",body:" + extras.toString());

                Iterator<String> itr = extras.keySet().iterator();
                // The text is whatever the "message" extra holds; if that key is absent, getString
                // gives null and null is passed to sendNotification.
                String message = extras.getString("message");
                //通知を表示
                sendNotification(message);
                while (itr.hasNext()) {
                    String key = itr.next();
                    // Bundle.getString returns null for keys whose values are not strings, so such
                    // entries are logged as null.
                    String value = extras.getString(key);
                    DebugLogger.Loger(0,TAG,"key: " + key + " / value: " + value);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, AndroidPlugin.class);
        // Tapping the notification opens the AndroidPlugin activity; request code 0 and flags 0
        // are used.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        
        // The small icon is looked up at run time by the drawable name "app_icon" in this package;
        // getIdentifier returns 0 when no such resource exists.
        final int icon_id = getResources().getIdentifier("app_icon", "drawable", getPackageName());
       
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(icon_id)
                .setTicker(msg)
                .setContentTitle("お知らせ")
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
