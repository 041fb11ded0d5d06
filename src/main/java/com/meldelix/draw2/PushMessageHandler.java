/*
 * Turns an incoming push message into a system notification. It copies the u1 to u4 fields from
 * the message's app data, hands them to the push service and builds a route from them. Tapping the
 * notification opens WhatsNewActivity with that route, placed over the activity's parent stack.
 */
package com.meldelix.draw2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.PushService;
import com.meldelix.draw2.push.GCMBroadcastReceiver;
import com.meldelix.draw2.ui.tutorial.WhatsNewActivity;
import com.meldelix.sdk.push.PushNotificationListener;
import com.meldelix.sdk.push.PushNotificationMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler implements PushNotificationListener {

  final GCMBroadcastReceiver receiver;

  public PushMessageHandler(GCMBroadcastReceiver receiver) {
    this.receiver = receiver;
  }
  @Override
  public void onMessage(PushNotificationMessage notification) {
    String text = notification.getMessage();
    HashMap<String, String> pushData = new HashMap<String, String>();

    try {
      JSONObject appData = notification.getAppData();
      // Only keys that are present are copied. A parse error keeps whatever was copied before it,
      // and the rest of the method still runs.
      if (appData.has("u1")) {
        pushData.put("u1", appData.getString("u1"));
      }
      if (appData.has("u2")) {
        pushData.put("u2", appData.getString("u2"));
      }
      if (appData.has("u3")) {
        pushData.put("u3", appData.getString("u3"));
      }
      if (appData.has("u4")) {
        pushData.put("u4", appData.getString("u4"));
      }

    } catch (JSONException e) {
      Log.e("GCMBroadcastReceiver", "Could not parse PN payload!: '" + e.getMessage() + "'");
    }

    // Called even when pushData is empty.
    PushService.updateAppDataForPushNotification(pushData);

    // The large and small icons share one drawable, and the message serves as both the content
    // text and the ticker.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        GCMBroadcastReceiver.getAppContext()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        .setContentTitle(GCMBroadcastReceiver.getAppContext()
            .getString(R.string.app_name_sku))
        .setLargeIcon(
            BitmapFactory.decodeResource(GCMBroadcastReceiver.getAppContext()
                .getResources(), R.drawable.notif_pencil))
        .setSmallIcon(R.drawable.notif_pencil).setContentText(text)
        .setTicker(text).setAutoCancel(true)
        .setWhen(System.currentTimeMillis());

    Intent resultIntent = new Intent(GCMBroadcastReceiver.getAppContext(), WhatsNewActivity.class);

    String route = Route.buildUrl(pushData);
    // With a null route the intent carries no route extra.
    if (route != null) {
      resultIntent.putExtra("route", route);
    }

    TaskStackBuilder stackBuilder = TaskStackBuilder.from(GCMBroadcastReceiver.getAppContext());
    // Adding the parent stack makes Back from the activity go to its declared parents instead of
    // leaving the app.
    stackBuilder.addParentStack(WhatsNewActivity.class);
    stackBuilder.addNextIntent(resultIntent);

    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and replaces its
    // extras, so the latest route wins.
    builder.setContentIntent(stackBuilder.getPendingIntent(0,
        PendingIntent.FLAG_UPDATE_CURRENT));

    NotificationManager notificationManager = (NotificationManager) GCMBroadcastReceiver.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // Every message uses id 0, so a new push replaces the previous notification instead of adding
    // another.
    notificationManager.notify(0, builder.getNotification());
  }

}
