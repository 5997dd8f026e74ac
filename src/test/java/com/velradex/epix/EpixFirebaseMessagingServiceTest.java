/*
 * Checks how EpixFirebaseMessagingService turns incoming messages into notifications. A fresh
 * service is built for each test, RemoteMessages are assembled from key-value bundles, and the
 * notifications posted to the shadowed NotificationManager are checked for title, text, channel,
 * and the intent a tap would send.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class EpixFirebaseMessagingServiceTest {
    private EpixFirebaseMessagingService service;
    private NotificationManager manager;
    /**
     * The shadow records each notification posted through manager, which lets the tests count and
     * inspect them.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void createService() {
        service = Robolectric.buildService(EpixFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Takes alternating key and value arguments; the gcm.notification. keys carry a notification
     * payload and the other keys travel as data.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/news");
        for (int i = 0; i < pairs.length; i += 2) {
            // An odd number of arguments would read past the end of the array, so callers always
            // pass pairs.
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private static Intent tapIntent(Notification n) {
        // Reads back the intent inside the notification's PendingIntent, which is what a tap would
        // start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationMessageBecomesNotificationThatOpensSplash() {
        // The manifest must route the messaging event action to this service, or no message would
        // reach it.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        assertEquals(EpixFirebaseMessagingService.class.getName(),
                service.getPackageManager().resolveService(event, 0).serviceInfo.name);

        service.onMessageReceived(message("gcm.notification.e", "1",
                "gcm.notification.title", "New edition", "gcm.notification.body", "Brijuni is out"));

        assertEquals(1, notifications.size());
        Notification n = notifications.getNotification(0);
        assertEquals("New edition", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Brijuni is out", n.extras.getString(Notification.EXTRA_TEXT));
        // From API 26 only a notification on a channel shows; from API 31 the tap intent must say its mutability.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals("com.velradex.epix.SplashActivity", tapIntent(n).getComponent().getClassName());
    }

    @Test
    public void dataMessageTakesDataTitleDefaultBodyAndKeysAndIsReplacedByTheNext() {
        // An empty data message posts nothing.
        service.onMessageReceived(message());
        assertEquals(0, notifications.size());

        // With no body given, the service falls back to "Message Body" and copies the data keys,
        // plus receivedInForeground, into the tap intent's "keys" bundle.
        service.onMessageReceived(message("msgTitle", "Unlocked", "pack", "brijuni"));

        Notification n = notifications.getNotification(0);
        assertEquals("Unlocked", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message Body", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(n);
        assertEquals("com.velradex.epix.SplashActivity", tap.getComponent().getClassName());
        Bundle keys = tap.getBundleExtra("keys");
        assertEquals("brijuni", keys.getString("pack"));
        assertEquals("true", keys.getString("receivedInForeground"));

        service.onMessageReceived(message("gcm.notification.e", "1", "gcm.notification.title", "Next"));
        // The next message replaces the first rather than adding a second, so the count stays at
        // one.
        assertEquals(1, notifications.size());
        assertEquals("Next", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
