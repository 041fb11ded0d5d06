/*
 * Robolectric tests of push registration and delivery through C2DMService. Each test logs in
 * anonymously and then plays the platform's part by hand. The manager records a REGISTER service
 * start, the test sends the REGISTRATION broadcast as C2DM would, and runStartedService passes the
 * service the receiver started to C2DMService.onHandleIntent, since Robolectric only records
 * started services. Other tests follow a registration error into its retry alarm, feed a RECEIVE
 * intent into the service to reach a listener, and check that a notification's pending intent
 * keeps its own app data.
 */
package com.meldelix.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldelix.api.PushNotification;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.net.CoreTestSupport.Result;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.sdk.push.c2dm.C2DMService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push registration with C2DM and the push server, and a message C2DM delivers. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Context mApp;

    @Before
    public void setUp() {
        mApp = CoreTestSupport.start();
        // Runs before every test, so the SNID.Anonymous calls below act for a logged-in anonymous
        // user.
        CoreTestSupport.anonymousLogin(mApp);
    }

    @Test
    public void registrationAddsTheDeviceToThePushServersContactList() throws Exception {
        PushNotificationManager.INSTANCE.registerForPushNotifications(mApp, SNID.Anonymous, "sender-42");

        // getNextStartedService pops the oldest recorded startService intent, which here is the
        // one registerForPushNotifications asked for.
        Intent register = shadowOf((android.app.Application) mApp).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("sender-42", register.getStringExtra("sender"));

        // C2DM answers with the device's registration id.
        String registrationId = "reg-" + System.nanoTime();
        // The broadcast is addressed with the app's package as its category and carries the new id
        // in registration_id, the extra a successful registration answer uses.
        mApp.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(mApp.getPackageName()).putExtra("registration_id", registrationId), null);
        runStartedService();

        // awaitContact returns true only once the push server's contact list mentions this
        // registration id.
        assertTrue(awaitContact(registrationId));
    }

    @Test
    public void anUnavailableServiceIsAskedAgainAfterTheBackoff() throws Exception {
        PushNotificationManager.INSTANCE.registerForPushNotifications(mApp, SNID.Anonymous, "sender-43");
        // Discards the first REGISTER intent, so the later getNextStartedService sees only the one
        // the retry produces.
        shadowOf((android.app.Application) mApp).getNextStartedService();

        // An error extra in place of registration_id is a failed registration;
        // SERVICE_NOT_AVAILABLE is the case expected to schedule a retry.
        mApp.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(mApp.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"), null);
        runStartedService();

        // The retry alarm goes off.
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // The shadow exposes the alarm the service set; sending its PendingIntent acts as the
        // alarm going off.
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no retry was scheduled", retry);
        retry.operation.send();
        runStartedService();

        // The retry must ask C2DM again with the same sender as the first call.
        Intent register = shadowOf((android.app.Application) mApp).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("sender-43", register.getStringExtra("sender"));
    }

    @Test
    public void aReceivedMessageReachesTheRegisteredListener() throws Exception {
        final PushNotificationMessage[] received = new PushNotificationMessage[1];
        PushNotificationManager.INSTANCE.registerNotificationListener(new PushNotificationListener() {
            @Override
            public void onMessage(PushNotificationMessage message) {
                received[0] = message;
            }
        });

        // The payload is the JSON text the service parses into a message: messageType 3, the
        // message text and appData.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("payload", "{\"messageType\":3,\"message\":\"Your turn\",\"appData\":{\"u1\":\"game\",\"u2\":\"42\"}}")
                .putExtra("from", "sender-42");
        message.setClassName(mApp, C2DMService.class.getName());
        // Calling onHandleIntent directly runs the service's work on the test thread, so the
        // listener has already been called when it returns.
        Robolectric.setupService(C2DMService.class).onHandleIntent(message);

        assertNotNull(received[0]);
        assertEquals(3, received[0].getMessageType());
        assertEquals("Your turn", received[0].getMessage());
        assertEquals("game", received[0].getAppData().getString("u1"));
    }

    @Test
    public void aSelectedNotificationCarriesItsOwnMessagesAppData() throws Exception {
        // The two app data objects differ only in u2, so the test can tell which notification's
        // data the started service gets.
        JSONObject first = new JSONObject().put("u1", "p").put("u2", "ada7");
        JSONObject second = new JSONObject().put("u1", "p").put("u2", "bob9");
        // This first pending intent is made only so that a second one for the same service already
        // exists when latest is built.
        C2DMService.getNotificationSelectedPendingIntent(mApp, C2DMService.getNotificationSelectedIntent(mApp, first));
        PendingIntent latest = C2DMService.getNotificationSelectedPendingIntent(mApp,
                C2DMService.getNotificationSelectedIntent(mApp, second));
        // Clears the services recorded so far, so the next one popped is the one the tap starts.
        shadowOf((android.app.Application) mApp).clearStartedServices();

        // The user taps the second message's notification.
        latest.send();

        Intent selected = shadowOf((android.app.Application) mApp).getNextStartedService();
        assertEquals(C2DMService.class.getName(), selected.getComponent().getClassName());
        // The selected intent must carry the second message's app data in pushAppData, not the
        // first's.
        assertEquals(second.toString(), selected.getStringExtra("pushAppData"));
    }

    /** Android starts the service the receiver asked for; it handles the intent. */
    private void runStartedService() {
        // Idling the main looper delivers the ordered broadcast to its receiver, which is what
        // starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((android.app.Application) mApp).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        // setupService creates a fresh service instance on every call, so no state carries over
        // between handled intents.
        Robolectric.setupService(C2DMService.class).onHandleIntent(started);
    }

    /**
     * Up to 100 rounds 100 ms apart, about 10 s in total, asking for the full contact list and
     * searching its JSON text for the id. Result is filled by either callback: an error is passed
     * on with code -1, and a null from get counts as not found.
     */
    private boolean awaitContact(String registrationId) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            final Result<JSONObject> list = new Result<JSONObject>();
            PushNotification.getSharedInstance(mApp, SNID.Anonymous).getContactList(PushNotification.FilterType.ALL,
                    new PushNotification.PushNotificationResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            list.onRequestComplete(object);
                        }

                        @Override
                        public void onError(String error) {
                            list.onError(-1, error);
                        }
                    });
            JSONObject contacts = list.get();
            if (contacts != null && contacts.toString().contains(registrationId)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
