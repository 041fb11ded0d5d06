package com.meldelix.draw2.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelix.draw2.PushMessageHandler;
import com.meldelix.sdk.push.PushNotificationListener;
import com.meldelix.sdk.push.PushNotificationManager;
import com.meldelix.sdk.push.c2dm.C2DMService;

/**
 * Receives push intents and hands them to C2DMService while holding a wake lock, so the device
 * stays awake until the service starts.
 */
public class GCMBroadcastReceiver
    extends BroadcastReceiver
{
    private static Context appContext = null;
    
    public static Context getAppContext() {
		return appContext;
	}

	private PushNotificationListener notificationListener;
    
    public GCMBroadcastReceiver()
    {
        super();
        this.notificationListener = new PushMessageHandler( this );
    }

    @Override
    public final void onReceive( Context context, Intent intent )
    {  
			// Saved statically so other code can reach a context through getAppContext(). It stays
			// null until the first broadcast arrives.
			GCMBroadcastReceiver.appContext = context;
			
			// This runs on every broadcast, so the listener is registered again each time.
			PushNotificationManager.INSTANCE.registerNotificationListener( notificationListener );
			
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	
			startC2DMService( context, intent );
	
			setResult(Activity.RESULT_OK, null, null);
    }
    
    static void startC2DMService(Context context, Intent intent) 
    {
		// The service's own wake lock is acquired here and released by the service once per
		// delivery; the incoming intent itself is retargeted at the service, keeping its extras.
		C2DMService.runIntentInThisService(context, intent);
    }
}
