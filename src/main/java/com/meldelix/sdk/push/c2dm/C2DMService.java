/*
 * Receives cloud-messaging broadcasts and notification taps as intents and handles each on the
 * IntentService worker thread, one at a time, choosing a handler by the intent's action.
 * Registration results are saved through C2DMRegistration and reported to PushNotificationManager.
 * Incoming messages are parsed into PushNotificationMessage objects, and notification taps hand
 * their app data back to the manager. The static runIntentInThisService acquires a static wake
 * lock before it starts the service, and onHandleIntent releases that lock when it finishes with
 * an intent. A registration error of SERVICE_NOT_AVAILABLE schedules a retry broadcast through
 * AlarmManager and doubles the stored backoff.
 */
package com.meldelix.sdk.push.c2dm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.meldelix.core.util.Log;
import com.meldelix.sdk.push.PushNotificationManager;
import com.meldelix.sdk.push.PushNotificationMessage;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Handles all broadcasts for google cloud messaging, and must be defined in an app's manifest.
 */
public class C2DMService extends IntentService {
    private static final String TAG = C2DMService.class.getSimpleName();
    private static final String INTENT_C2DM_REGISTRATION_RESPONSE = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String INTENT_C2DM_MESSAGE_RECEIVED = "com.google.android.c2dm.intent.RECEIVE";
    private static final String INTENT_RETRY_REGISTRATION = "com.google.android.c2dm.intent.RETRY";
    private static final String INTENT_NOTIFICATION_SELECTED = "com.meldelix.sdk.push.NOTIFICATION_SELECTED";

    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String BUNDLE_KEY_PAYLOAD = "payload";
    private static final String BUNDLE_KEY_COLLAPSE_KEY = "collapse_key";
    private static final String BUNDLE_KEY_FROM = "from";

    private static final String WAKELOCK_KEY = "C2DM_LIB";
    private static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    /**
     * Shared between the static runIntentInThisService and every onHandleIntent call, and created
     * lazily on the first broadcast; onHandleIntent only releases it when it is held, so a release
     * without a matching acquire is avoided.
     */
    private static PowerManager.WakeLock mWakeLock;

    private static final String INTENT_EXTRA_PUSH_APP_DATA = "pushAppData";

    /**
     * Seeded from the clock cast to int, then incremented on each use, so codes within one process
     * never repeat until the int wraps around.
     */
    private static final AtomicInteger sSelectedRequestCode = new AtomicInteger((int) System.currentTimeMillis());

    public C2DMService() {
        // Service name is used for debugging purposes only.
        super("C2DMService");
    }

    /**
     * Intents with any other action fall through to the finally block, so the wake lock taken for
     * them is still released.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            // The application context is handed to the handlers so nothing they store keeps a
            // reference to this short-lived service.
            Context context = this.getApplicationContext();

            if (intent.getAction().equals(INTENT_C2DM_REGISTRATION_RESPONSE)) {
                this.handleRegistrationResponse(context, intent);
            } else if (intent.getAction().equals(INTENT_C2DM_MESSAGE_RECEIVED)) {
                this.handleMessageReceived(context, intent);
            } else if (intent.getAction().equals(INTENT_RETRY_REGISTRATION)) {
                this.handleRetryRegistration(context, intent);
            } else if (intent.getAction().equals(INTENT_NOTIFICATION_SELECTED)) {
                this.handleNotificationSelected(context, intent);
            }

        } finally {
            // Release the power lock, so phone can get back to sleep.
            // Acquired in runIntentInThisService, called from the BroadcastReceiver.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                // This sits in finally so a handler that throws still lets the device sleep.
                mWakeLock.release();
            }
        }
    }

    private void handleRegistrationResponse(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String unregisteredEvent = intent.getStringExtra(EXTRA_UNREGISTERED);

        Log.d(TAG, "registrationId = " + registrationId +
                  ", error = " + error +
                  ", removed = " + unregisteredEvent);

        // Unregistration is checked first, so an intent that also carries an error is treated only
        // as unregistration; a registration id is stored only when neither extra is present.
        if (unregisteredEvent != null) {
            // Remember we are unregistered
            C2DMRegistration.clearRegistrationId(context);
            PushNotificationManager.INSTANCE.didUnregister(context);
        } else if (error != null) {
            C2DMRegistration.clearRegistrationId(context);

            Log.e(TAG, "Registration error " + error);

            PushNotificationManager.INSTANCE.didReceiveRegistrationError(context, error);

            // Retry later if the service is unavailable
            if (ERR_SERVICE_NOT_AVAILABLE.equals(error)) {
                // elapsedRealtime is in milliseconds, so the backoff is too: a stored 30000
                // schedules the retry 30 seconds out and stores 60000 for the next failure, then
                // 120000.
                long backoff = C2DMRegistration.getBackoff(context);

                Log.d(TAG, "Scheduling registration retry, backoff = " + backoff);

                // Request code 0 and the same action give an equal PendingIntent each time, so
                // AlarmManager replaces any pending retry alarm instead of adding a second one.
                PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_RETRY_REGISTRATION), 0);

                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME does not wake the device, so the retry runs once the device is
                // next awake after the backoff has passed.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retryPendingIntent);

                // Increase backoff exponentially
                C2DMRegistration.setBackoff(context, backoff * 2);
            }
        } else {
            C2DMRegistration.setRegistrationId(context, registrationId);

            PushNotificationManager.INSTANCE.didRegisterForPushNotifications(registrationId);
        }
    }

    /**
     * An intent with no extras is ignored without logging.
     */
    private void handleMessageReceived(Context context, Intent intent) {
        Bundle payloadBundle = intent.getExtras();

        if (payloadBundle != null) {
            Log.v(TAG, "Bundle keys " + Arrays.toString(payloadBundle.keySet().toArray()));

            try {
                // Throwing here sends a missing payload to the same catch and log as malformed
                // JSON.
                if (!payloadBundle.containsKey(BUNDLE_KEY_PAYLOAD)) {
                    throw new IllegalArgumentException("Bundle in C2DM message extra did not contain expected key " + BUNDLE_KEY_PAYLOAD);
                }

                // The payload extra must be a JSON object string; the sender and collapse key come
                // from separate optional extras and are set only when they are present.
                final PushNotificationMessage message = PushNotificationMessage.parse(new JSONObject(payloadBundle.getString(BUNDLE_KEY_PAYLOAD)));

                Log.v(TAG, "handleMessageReceived messageType " + message.getMessageType());

                if (payloadBundle.containsKey(BUNDLE_KEY_FROM)) {
                    message.setFromSenderId(payloadBundle.getString(BUNDLE_KEY_FROM));
                }

                if (payloadBundle.containsKey(BUNDLE_KEY_COLLAPSE_KEY)) {
                    message.setCollapseKey(payloadBundle.getString(BUNDLE_KEY_COLLAPSE_KEY));
                }

                PushNotificationManager.INSTANCE.didReceiveMessage(context, message);
            } catch (Exception e) {
                // Any failure drops the message after logging it, so a bad push never reaches
                // PushNotificationManager and never stops the worker.
                Log.e(TAG, "Could not parse push notification data", e);
            }
        }
    }

    /**
     * Retrying needs the sender id saved by an earlier registration; without it the retry is only
     * logged.
     */
    private void handleRetryRegistration(Context context, Intent retryIntent) {
        String senderId = C2DMRegistration.getSenderId(context);
        if (senderId != null) {
            Log.d(TAG, "Retrying C2DM registration");
            C2DMRegistration.register(context, senderId);
        } else {
            Log.e(TAG, "Could not retry registration as no sender ID was set. Make sure to call C2DMService.register first");
        }
    }

    private void handleNotificationSelected(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        String pushAppData = null;

        // pushAppData stays null when the tap intent carries no extra, and the manager is still
        // told about the selection.
        if (bundle != null && bundle.containsKey(INTENT_EXTRA_PUSH_APP_DATA)) {
            pushAppData = bundle.getString(INTENT_EXTRA_PUSH_APP_DATA);
        }

        PushNotificationManager.INSTANCE.didSelectNotification(pushAppData);
    }

    /**
     * Builds an explicit intent aimed at this service with the selection action; the app data is
     * stored as its toString form and is left out when null.
     */
    public static Intent getNotificationSelectedIntent(Context context, Object pushAppData) {
        Intent selectedIntent = new Intent();
        selectedIntent.setClassName(context, C2DMService.class.getName());
        selectedIntent.setAction(C2DMService.INTENT_NOTIFICATION_SELECTED);

        if (pushAppData != null) {
            selectedIntent.putExtra(INTENT_EXTRA_PUSH_APP_DATA, pushAppData.toString());
        }

        return selectedIntent;
    }

    /**
     * FLAG_UPDATE_CURRENT only matters if a request code is ever reused, because each call takes a
     * fresh code.
     */
    public static PendingIntent getNotificationSelectedPendingIntent(Context context, Intent selectedIntent) {
        // Each call takes a new request code, so every notification keeps its own PendingIntent
        // and its own push's app data.
        return PendingIntent.getService(context, sSelectedRequestCode.incrementAndGet(), selectedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Updates the intent and starts the service
     */
    public static void runIntentInThisService(Context context, Intent intent) {
        // acquire a partial wake lock so our service stays available.
        if (mWakeLock == null) {
            // Create a new wake lock...
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may be off; it is created
            // once and then reused for every broadcast.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        }

        // Ensure that the device won't go to sleep during execution of this service.
        mWakeLock.acquire();

        // Build the intent that will start up the C2DM Service
        intent.setClassName(context, C2DMService.class.getName());
        // Start up the intent service...
        context.startService(intent);
    }
}
