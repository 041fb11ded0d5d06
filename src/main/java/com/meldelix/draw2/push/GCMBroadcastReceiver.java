package com.meldelix.draw2.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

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
    private static PowerManager.WakeLock wakeLock;
    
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
		// One lock is shared by every call and created lazily. acquire() runs on each call, so
		// something else has to release it once per delivery.
		if (wakeLock == null) 
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DM_LIB");
		}
	 
		wakeLock.acquire();
		// Retargets the incoming intent itself at the service, keeping its extras.
		intent.setClassName(context, C2DMService.class.getName());
		context.startService(intent);
    }
}
