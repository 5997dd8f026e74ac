/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity when tapped. onCreate registers the "epix" channel on API 26+, and both
 * notification builders post to it. onMessageReceived uses the data payload when it has any
 * entries and falls back to the notification payload only when the data is empty. Both paths post
 * under notification ID 0, so a newer message replaces the one already shown instead of adding
 * another.
 */
package com.velradex.epix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class EpixFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "EpixFirebaseMsgSrv";
    /**
     * Must match the channel created in onCreate, or notifications built with it are not shown on
     * API 26+.
     */
    private static final String CHANNEL_ID = "epix";

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData());

        } else if (remoteMessage.getNotification() != null) {
            // Check if message contains a notification payload.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification());
        }

        super.onMessageReceived(remoteMessage);
    }

    /**
     * Data path: the whole map, plus the marker entry, travels to SplashActivity as a Bundle under
     * the "keys" extra, and the title and body come from "msgTitle" and "msgBody".
     */
    private void sendNotification(Map<String, String> data) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Added before toBundle so the marker is part of the copied extras; moving it after the
        // copy would drop it.
        data.put("receivedInForeground", "true");
        intent.putExtra("keys", CollectionUtils.toBundle(data));
        // Missing keys fall back to fixed texts, so a message without "msgBody" still shows a
        // notification.
        String msgBody = data.containsKey("msgBody") ? data.get("msgBody") : "Message Body";
        String msgTitle = data.containsKey("msgTitle") ? data.get("msgTitle") : "Symposium_o Notification";

        // With request code 0 and FLAG_UPDATE_CURRENT, each new message overwrites the extras of
        // the previous pending intent. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(msgTitle)
                .setContentText(msgBody)
                .setAutoCancel(true)
                .setNumber(50)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = notificationBuilder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0 /* ID of notification */, n);
    }

    /**
     * Notification path: the title and body come straight from the payload, with no extras and no
     * sound.
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = notificationBuilder.build();
        // This builder never calls setAutoCancel, so this flag is what dismisses the notification
        // on tap.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0 /* ID of notification */, n);
    }
}
