package com.telrevan.filetransfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telrevan.filetransfer.activity.MainActivity;
import com.telrevan.filetransfer.firebase.InAppPrompt;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Reset for each message and set by an unrecognised data key; sent as the "key" extra of the
     * notification's intent.
     */
    private String pendingKey = "";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        sendNotification(remoteMessage);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param remoteMessage FCM message received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        System.out.println("MyFirebaseMessagingService.sendNotification " + remoteMessage);
        Intent intent = null;
        pendingKey = "";

        try {
            if (remoteMessage.getData() != null) {

                // Keys are visited in map order and each recognised key replaces the intent, so
                // with several keys the last one handled decides where a tap leads.
                for (String key : remoteMessage.getData().keySet()) {
                    String value = remoteMessage.getData().get(key);

                    System.out.println("MyFirebaseMessagingService.sendNotification " + key);
                    // Keys match case-insensitively; for type2 the value is the URI to view, for
                    // type3 it is the text shown by InAppPrompt.
                    if (key.equalsIgnoreCase("type1")) {

                        intent = new Intent(this, MainActivity.class);
                    } else if (key.equalsIgnoreCase("type2")) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                            intent = new Intent(this, MainActivity.class);
                        }

                    } else if (key.equalsIgnoreCase("type3")) {
                        intent = new Intent(this, InAppPrompt.class);
                        intent.putExtra(InAppPrompt.KEY_TEXT, value);
                    } else {
                        // Any other key opens MainActivity and is passed along as the "key" extra.
                        pendingKey = key;
                        intent = new Intent(this, MainActivity.class);
                    }
                }
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            // The intent is still null only when the data map is empty; the fallback then opens
            // MainActivity without NEW_TASK and CLEAR_TOP.
            if (intent != null)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            else
                intent = new Intent(this, MainActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(this, MainActivity.class);
        }

        try {
            intent.putExtra("key", pendingKey);
            // Request code 0 and notification ID 0 are fixed, so a new message replaces the
            // previous notification instead of adding another, and FLAG_UPDATE_CURRENT gives it
            // this message's extras; FLAG_ONE_SHOT lets the tap fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // getNotification() is null for data-only messages; the exception is caught below and
            // no notification is shown.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
