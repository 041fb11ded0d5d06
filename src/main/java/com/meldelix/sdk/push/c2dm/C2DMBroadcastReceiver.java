package com.meldelix.sdk.push.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelix.core.util.Log;

/**
 * A basic BroadcastReceiver that actually puts the work to a normal, blocking IntentService.
 *
 * See use notes on {@link C2DMService}
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("C2DMBroadcastReceiver", "C2DM broadcast message received");
        // The wake lock is taken before the service starts, so the device stays awake until
        // onHandleIntent releases it.
        C2DMService.runIntentInThisService(context, intent);
        // Reports success to the ordered broadcast as soon as the work is queued, not once the
        // message is handled.
        setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
    }
}
