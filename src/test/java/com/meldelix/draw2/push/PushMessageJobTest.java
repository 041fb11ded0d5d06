package com.meldelix.draw2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.push.c2dm.C2DMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** A push message C2DM delivers to the app, shown as the notification that opens its route. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    @Test
    public void aReceivedMessageBecomesANotificationThatOpensItsRoute() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("payload", "{\"messageType\":1,\"message\":\"Ada sent you a drawing\",\"appData\":{\"u1\":\"p\",\"u2\":\"ada7\"}}")
                .putExtra("from", "sender-42"), null);
        shadowOf(Looper.getMainLooper()).idle();

        // Android starts the service the app's receiver asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the app's receiver started no service", started);
        assertEquals(C2DMService.class.getName(), started.getComponent().getClassName());
        Robolectric.setupService(C2DMService.class).onHandleIntent(started);

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull("no notification", shown);
        assertEquals(app.getString(R.string.app_name_sku), shadowOf(shown).getContentTitle().toString());
        assertEquals("Ada sent you a drawing", shadowOf(shown).getContentText().toString());
        // The notification opens the app's launcher with the route, above its parent stack.
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        Intent open = opened[opened.length - 1];
        assertEquals(WhatsNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("app://p/ada7", open.getStringExtra("route"));
    }

    @Test
    public void aHandledMessageLetsTheDeviceSleepAgain() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("payload", "{\"messageType\":1,\"message\":\"Ada sent you a drawing\",\"appData\":{}}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The app's process makes its wake lock at its first push, this one.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull("the receiver kept the device awake with no lock", lock);

        Robolectric.setupService(C2DMService.class).onHandleIntent(shadowOf(app).getNextStartedService());
        assertFalse("the device is still kept awake", lock.isHeld());
    }
}
