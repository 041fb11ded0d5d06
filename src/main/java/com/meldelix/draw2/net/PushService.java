/*
 * Sends push events by posting one JSON body through the inherited APIClient post, relative to a
 * base URL read once from a string resource. Incoming push payloads are routed by their u1 value
 * either to the match list model's remote sync or to the chat manager's foreground refresh.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.app.SomethingApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the push endpoint: sends a push notification event to other users, and refreshes the
 * app data a received push notification tells about.
 */
public class PushService extends APIClient {

	private final String baseUrl;

	public PushService(Context context) {
		super(context);
		baseUrl = context.getString(R.string.config_pushservice_endpoint);
	}

	@Override
	protected String getServiceBaseUrl() {
		return baseUrl;
	}

	@Override
	protected String logTag() {
		return "PushService";
	}

	/** Sends the event (with its u1..u4 data) to the receivers' devices. */
	public void sendPushNotification(List<String> receivers, String eventName, Map<String, String> data, APIClientResponseHandler<?> handler) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("receivers", receivers);
		body.put("event", eventName);
		body.put("data", data);
		// No URL parameters are given; receivers, event name and data travel together as one body
		// map.
		post("/push/send", null, body, handler);
	}

	/**
	 * A push notification arrived: u1 tells what changed ("match": the match list, "chat": the
	 * chats), so that data is refreshed.
	 */
	public static void updateAppDataForPushNotification(Map<String, String> pushData) {
		// A null payload or a missing u1 matches neither branch, so nothing is refreshed.
		String type = pushData != null ? pushData.get("u1") : null;
		if ("match".equals(type)) {
			SomethingApplication.getDataManager().getMatchListModel().syncRemote(false);
		} else if ("chat".equals(type)) {
			// u2 names the chat partner; when it is absent, scheduleForForegroundRefresh refreshes
			// every cached chat.
			SMChatManager.getInstance().scheduleForForegroundRefresh(pushData.get("u2"));
		}
	}
}
