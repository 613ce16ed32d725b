/*
 * Feeds the messaging service one message per type and checks where each notification's tap leads.
 * push builds a message carrying a title, a body and one type key, runs a single start command and
 * returns the notification posted under id 0. tap returns the intent saved in that notification's
 * content PendingIntent.
 */
package com.telrevan.filetransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrevan.filetransfer.activity.MainActivity;
import com.telrevan.filetransfer.firebase.InAppPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static Notification push(String key, String value) {
        // The message is an intent whose extras use the gcm.notification title and body keys, plus
        // a "from" sender and the type extra under test.
        Intent message = new Intent().putExtra("from", "sender").putExtra(key, value)
                .putExtra("gcm.notification.title", "News").putExtra("gcm.notification.body", "Open me");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push reads id 0 right after its own start command, which is where the service's
        // notification is looked up.
        return shadowOf(manager).getNotification(0);
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeLeadsWhereItSays() {
        Notification main = push("type1", "");
        assertEquals("News", shadowOf(main).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), tap(main).getComponent().getClassName());
        // A type5 message is tapped through to an intent carrying "type5" under "key".
        assertEquals("type5", tap(push("type5", "")).getStringExtra("key"));

        // For type2, the message value becomes the data of a VIEW intent.
        Intent view = tap(push("type2", "http://publisher.example/offer"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://publisher.example/offer", view.getDataString());

        // For type3, the whole comma-separated value is handed unchanged to InAppPrompt as
        // KEY_TEXT.
        Intent prompt = tap(push("type3", "file:///p.png,http://publisher.example/y"));
        assertEquals(InAppPrompt.class.getName(), prompt.getComponent().getClassName());
        assertEquals("file:///p.png,http://publisher.example/y", prompt.getStringExtra(InAppPrompt.KEY_TEXT));
    }
}
