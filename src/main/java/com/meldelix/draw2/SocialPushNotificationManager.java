/*
 * Builds and sends friend push events and schedules local reminder alarms. One instance is created
 * eagerly when the class loads and registers on the event bus then; the first friends refresh
 * marks friends as refreshed, unregisters it and tries the install and lapser pushes. setSettings
 * has to run before any send method, and setCanSendInstall(true) before that refresh, or the
 * install push is skipped on that path. Every push goes through sendPush to the session tracker's
 * push service with a PushSendResponseHandler naming the event.
 */
package com.meldelix.draw2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.push.GCMBroadcastReceiver;
import com.meldelix.draw2.model.SMSetupModel.NotificationSettings;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends social push events. It registers on the event bus when built and waits for the first
 * FriendsRefreshedEvent.
 */
public class SocialPushNotificationManager {

	private static final String TAG = SocialPushNotificationManager.class.getSimpleName();
	/**
	 * Built during class initialisation, so the application's event bus must exist by the first
	 * use of this class.
	 */
	private static SocialPushNotificationManager instance = new SocialPushNotificationManager();
	/**
	 * installNotified and friendsRefreshed only ever go from false to true; sessionReady is set
	 * either way by setCanSendInstall.
	 */
	private boolean installNotified = false;
	private boolean friendsRefreshed = false;
	private boolean sessionReady = false;

	private NotificationSettings settings;
	/**
	 * Count of alarms set by the last reschedule, kept in memory only, so it restarts at 0 with
	 * the process.
	 */
	private int scheduledReminders;

	public void setSettings(NotificationSettings settings) {
		this.settings = settings;
	}

	public static SocialPushNotificationManager getInstance() {
		return instance;
	}

	public SocialPushNotificationManager() {
		SomethingApplication.getEventBus().register(this);

	}

	/**
	 * Unregisters after the first refresh, so later refreshes do not trigger install or lapser
	 * events again.
	 */
	@Subscribe
	public void facebookFriendsRefreshed(FriendsRefreshedEvent event) {

		friendsRefreshed = true;

		SomethingApplication.getEventBus().unregister(this);

		sendInstallEvent();
		checkLapserEvent();
	}

	public void checkLapserEvent() {
		// Logged-out users skip the lapser check, and their stored login time is left unchanged.
		if (AppCredentials.SHARED_INSTANCE.isLoggedIn()) {
			sendLapserEvent();
		}
	}

	public void sendChatEvent(String receiverZid) {
		// A chat push goes to exactly one receiver, with u1 "chat" and u2 the sender's own id.
		List<String> receivers = new ArrayList<String>();
		receivers.add(receiverZid);
		Map<String, String> data = new HashMap<String, String>();
		data.put("u1", "chat");
		data.put("u2", AppCredentials.SHARED_INSTANCE.getUserId());
		sendPush(receivers, "CHAT_EVENT", data);
	}

	/**
	 * Sends a lapser push when the last login is older than the configured days, e.g. 3 days gives
	 * 259,200,000 ms. The login time is always updated afterwards, so the next check measures from
	 * now.
	 */
	public void sendLapserEvent() {
		// settings must be set first; a null settings throws here.
		if (settings.lapser.enabled) {
			SMUserPropertiesModel userPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
			int days = settings.lapser.days;
			long lastLoggedOn = userPropertiesModel.getLong("LOGIN_TIMESTAMP_KEY", 0L);
			// A stored time of 0 means no earlier login, so no push is sent the first time.
			if (lastLoggedOn != 0) {
				long millisSince = ServerTimer.getInstance().getServerTime() - lastLoggedOn;
				// days is an int but the multiplier is long, so the product is computed in long;
				// e.g. a last login 5 days back gives 432,000,000 ms, over the 259,200,000 for 3
				// days, so the push goes out.
				if (millisSince > days * 86400000L) {
					List<SMUserVO> facebookFriends = SomethingApplication.getDataManager().getUserCacheModel().getAllCachedFacebookFriends();
					List<String> allFacebookFriendIds = new ArrayList<String>();
					// The own id is filtered out, so a friend cache that holds the current user
					// never pushes to that user.
					String me = AppCredentials.SHARED_INSTANCE.getUserId();
					for (SMUserVO smuser : facebookFriends) {
						String uid = smuser.getUserId();
						// A cached friend with a null user id would throw here.
						if (!uid.equals(me)) {
							allFacebookFriendIds.add(uid);
						}
					}
					Map<String, String> data = new HashMap<String, String>();
					data.put("zid", me);
					sendPush(allFacebookFriendIds, "LAPSER_EVENT", data);
				}
			}
			userPropertiesModel.setDouble(ServerTimer.getInstance().getServerTime(), "LOGIN_TIMESTAMP_KEY");
		}
	}

	/**
	 * Needs three things: the setting enabled, the session ready, and friends refreshed.
	 * installNotified stops a second send while this instance lives.
	 */
	public void sendInstallEvent() {
		//install events are sent only once, after the friends list was refreshed

		if (settings.install.enabled && sessionReady) {
			// installNotified is set before sending, so a failed send is not retried.
			if (!installNotified && friendsRefreshed) {
				installNotified = true;
				//send a message to everyone saying i just installed
				List<SMUserVO> facebookFriends = SomethingApplication.getDataManager().getUserCacheModel().getAllCachedFacebookFriends();
				List<String> allFacebookFriendIds = new ArrayList<String>();
				String me = AppCredentials.SHARED_INSTANCE.getUserId();
				for (SMUserVO smuser : facebookFriends) {
					String uid = smuser.getUserId();
					if (!uid.equals(me)) {
						allFacebookFriendIds.add(uid);
					}
				}
				Map<String, String> data = new HashMap<String, String>();

				data.put("u1", "p");
				data.put("u2", AppCredentials.SHARED_INSTANCE.getUserId());

				sendPush(allFacebookFriendIds, "FRIEND_INSTALL_EVENT", data);
			}

		}
	}

	/**
	 * Nudges the first opponent in each nudgeable match waiting on someone else, only where this
	 * user takes part; u2 and u3 assume at least two players.
	 */
	public void sendSocialTurnEvents() {
		if (settings.socialTurn.enabled) {
			// getTheirTurnMatches has already dropped matches whose current turn is this user.
			for (SMMatchVO match : getTheirTurnMatches()) {
				if (match.isNudgeable()) {
					List<String> players = match.getPlayerIds();
					if (players.contains(AppCredentials.SHARED_INSTANCE.getUserId())) {
						String opponentId = match.firstOpponentOf();
						List<String> receivers = new ArrayList<String>();
						receivers.add(opponentId);
						Map<String, String> data = new HashMap<String, String>();
						data.put("u1", "match");
						data.put("u2", players.get(0));
						data.put("u3", players.get(1));
						sendPush(receivers, "SOCIAL_TURN_EVENT", data);
					}
				}
			}
		}
	}

	private void sendPush(List<String> receivers, String eventName, Map<String, String> data) {
		// A new PushSendResponseHandler per send receives this manager and the event name for
		// handling the reply.
		SomethingApplication.getSessionTracker().getPushService().sendPushNotification(receivers, eventName, data, new PushSendResponseHandler(this, eventName));
	}

	private List<SMMatchVO> getTheirTurnMatches() {
		List<SMMatchVO> match = new ArrayList<SMMatchVO>();
		SMMatchListModel mLM = SomethingApplication.getDataManager().getMatchListModel();
		List<SMMatchVO> theirTurns = mLM.getTheirTurns();
		for (SMMatchVO vo : theirTurns) {
			// A match whose getCurrentTurn is null makes equals throw here; a match whose current
			// turn is this user is dropped.
			if (!vo.getCurrentTurn().equals(AppCredentials.SHARED_INSTANCE.getUserId())) {
				match.add(vo);
			}

		}
		return match;
	}

	/**
	 * Sets sessionReady, the gate sendInstallEvent checks along with the install setting and the
	 * friends refresh.
	 */
	public void setCanSendInstall(boolean b) {
		this.sessionReady = b;
	}




	/**
	 * Moves the local "new words" reminders to count from now: the earlier ones are cancelled and
	 * one is set for each configured delay (up to the maximum). Each goes through the app's push
	 * receiver as a push message would.
	 */
	public void rescheduleNotifications() {
		Context context = SomethingApplication.getAppContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Unlike the send methods, this tolerates unset settings: null settings or a null maximum
		// count as 0.
		NotificationSettings.LocalSettings reminders = settings == null ? null : settings.newWords;
		int maximum = reminders == null || reminders.maximum == null ? 0 : reminders.maximum;
		// Cancels up to the larger of the new maximum and the last count, e.g. 4 set before and
		// maximum now 2 cancels indices 0 to 3.
		for (int i = 0; i < Math.max(maximum, scheduledReminders); i++) {
			alarmManager.cancel(reminderIntent(context, i));
		}
		scheduledReminders = 0;
		// Cancelling always happens first, so a disabled or incomplete setting leaves no reminders
		// pending.
		if (reminders == null || !Boolean.TRUE.equals(reminders.enabled) || reminders.seconds == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// Delays are seconds from now, capped by both list size and maximum; e.g. seconds [3600,
		// 86400] with maximum 3 sets alarms at now + 3,600,000 ms and now + 86,400,000 ms, and
		// scheduledReminders ends at 2.
		for (int i = 0; i < reminders.seconds.size() && i < maximum; i++) {
			// RTC alarms do not wake the device; one that falls due while it sleeps fires on the
			// next wake.
			alarmManager.set(AlarmManager.RTC, now + reminders.seconds.get(i) * 1000L, reminderIntent(context, i));
			scheduledReminders++;
		}
	}

	private static PendingIntent reminderIntent(Context context, int index) {
		// The receive action and explicit class make the alarm arrive at the push receiver as if
		// it were a push message.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClass(context, GCMBroadcastReceiver.class);
		// The text is looked up when scheduling, so a later language change keeps the old text
		// until the next reschedule.
		String message = LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_remind_to_play);
		// JSONObject.quote escapes the text into a JSON string literal with its quotes, so the
		// payload stays valid JSON for any message.
		intent.putExtra("payload", "{\"message\":" + JSONObject.quote(message) + ",\"appData\":{\"u1\":\"newWords\"}}");
		// The index is the request code; with the same intent, an equal index yields the same
		// PendingIntent, which is why cancelling by index works, and FLAG_UPDATE_CURRENT refreshes
		// its extras.
		return PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
