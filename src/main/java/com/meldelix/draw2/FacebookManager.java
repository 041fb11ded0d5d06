/*
 * Singleton that wraps the Facebook SDK session for the app. It fetches the user and their
 * friends, uploads photos, shows invite and share dialogs and checks publish permission. Requests
 * carry small callback objects that hold this manager and the caller's FacebookCallback, and they
 * route results back through handleResponse. The friends fetch continues through Zids mapping and
 * the user cache and finally sets the friend count, which getFriendCount reports only while
 * Facebook is connected. getEligibleFriends reads the cached Facebook friends to pick opponents
 * who have no current match.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.draw2.activity.SMFacebookActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.match.SMMatchListModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FacebookManager {
	
	private static final String TAG = FacebookManager.class.getSimpleName();
	
	private static FacebookManager instance = null;
	/**
	 * Set by the friends refresh through setFriendCount; stays 0 until then.
	 */
	private int facebookFriendCount = 0;

	public static FacebookManager getInstance() {
		// Created on the first call and kept in the static field afterwards.
		if (instance == null) {
			instance = new FacebookManager();
		}
		return instance;
	}

	private FacebookManager() {}

	public boolean isFacebookConnected() {
		return AppCredentials.SHARED_INSTANCE.isFacebookConnected();
	}

	public boolean isSessionOpen() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public void fetchUserInfo(FacebookCallback listener) {
		// Unlike the other requests here, this one runs synchronously with executeAndWait,
		// blocking the calling thread.
		Request.newMeRequest(Session.getActiveSession(), new FacebookUserInfoCallback(this, listener)).executeAndWait();
	}

	public void fetchFriends(FacebookCallback listener) {
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		// FacebookFriendsSyncListener checks the installed field to split app users from the rest;
		// name fills the cached display name.
		params.putString("fields", "installed,name");

		Request request = new Request(session, "me/friends", params, HttpMethod.GET, new FacebookFriendsCallback(this, listener));

		Request.executeBatchAsync(request);
	}
	

	void logFriendCounts(int facebookCount, int smCount) {
		// For example, 120 Facebook friends of whom 15 have the app installed logs friend_count,
		// two empty strings, 120 and 15.
		AnalyticsTracker.getInstance().logCountEvent("facebook", new String[]{"friend_count", "", "", facebookCount + "", smCount +""}, 1L);
	}
	
	public void uploadPhoto(File photo, final String message, final FacebookCallback listener) {
		SNID type = SNID.Facebook;
		if (UserSessionManager.getInitializedInstance().getSession(type) == null) {
		}
		if (photo != null) {
			// Without publish permission the upload is deferred: PhotoUploadPermissionListener
			// calls this method again with the same arguments once permission is granted. A null
			// photo does nothing.
			if (!hasPublishPermission()) {
				requirePublishPermission(SomethingApplication.getCurrentActivity(), new PhotoUploadPermissionListener(this, photo, message, listener));
			} else {
				try {
					Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), photo, new WallPostCallback(this, listener));

					Bundle params = request.getParameters();
					if (message != null) {
						params.putString("message", message);
					}
					request.setParameters(params);
					
					Request.executeBatchAsync(request);
				} catch (Exception ex) {
					if (listener != null) {
						listener.onError(new FacebookException(ex.getMessage()));
					}
				}
			}
		}
	}

	public void sendInvites(final Activity activity, final ArrayList<String> recipients, final FacebookCallback listener) 
	{
		Session session = Session.getActiveSession();
		if ((session == null || session.isClosed()) && listener != null) 
		{
			listener.onError(new FacebookAuthorizationException());
			return;
		}

		Bundle params = new Bundle();
		params.putString("message", LanguageManager.getInstance().getStringById(R.string.package_invite, R.string.key_invite_facebook_invite_message));
		StringBuffer to = new StringBuffer();
		// Ids are joined with commas, so 1, 2, 3 becomes "1,2,3"; removing the trailing comma
		// needs at least one recipient.
		for (int i = 0; i < recipients.size(); i++) 
		{
			to.append(recipients.get(i)).append(",");
		}
		to.deleteCharAt(to.length() - 1);
		
		params.putString("to", to.toString());
		//invites always use the dialog
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)).setOnCompleteListener(new InviteDialogCompleteListener(this, listener)).build();

		requestsDialog.show();
	}
	
	public void sendShareDialog(final Activity activity, final String to, final FacebookCallback listener) {
		Bundle params = new Bundle();
		params.putString("message", LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_facebook_invite_message));
		params.putString("to", to);
		// Without an active session no dialog is shown. The listener argument is never called by
		// this method or by the dialog listener.
		if (Session.getActiveSession() != null) {
			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)).setOnCompleteListener(new ShareDialogCompleteListener(this)).build();
			requestsDialog.show();
		}
	}
	
	public void requirePublishPermission(Activity activity, FacebookPermissionListener listener) {
		// If permission is already granted, the listener answers at once. With no activity to
		// start from, it is denied at once. Otherwise the listener is handed to SMFacebookActivity
		// before that activity is started.
		if (hasPublishPermission()) {
			if (listener != null) {
				listener.onGranted();
			}
		} else {
			if (activity == null) {
				if (listener != null) {
					listener.onDenied();
				}
			} else {
				SMFacebookActivity.setCallback(listener);
				activity.startActivity(new Intent(activity, SMFacebookActivity.class));
			}
		}
	}
	
	public boolean hasPublishPermission()
	{
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			return false;
		}

		// Only the publish_stream permission on an open session counts.
		return session.getPermissions().contains("publish_stream");
	}
	void handleResponse(Response response, String operation, FacebookCallback listener) {
		FacebookRequestError error = response.getError();
		if (error == null) {
			if (listener != null) {
				listener.onSuccess(response);
			}
		} else {
			if (listener != null) {
				listener.onError(error);
			}
		}
	}

	/**
	 * Builds the first name plus the initial of the last name: ("Ada", "Lovelace") gives "Ada L",
	 * (null, "Lovelace") gives "L", and ("Ada", "") gives "Ada".
	 */
	public static String joinNameParts(String firstName, String lastName) 
	{
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(firstName)) {
			builder.append(firstName);
		}
		if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
			builder.append(' ');
		}
		if (!TextUtils.isEmpty(lastName)) {
			builder.append(lastName.charAt(0));
		}

		return builder.toString();
	}

	public int getFriendCount() {
		// Reports 0 whenever Facebook is not connected, even if a count was stored earlier.
		return (isFacebookConnected()) ? facebookFriendCount : 0;
	}

	public void setFriendCount(int value) {
		this.facebookFriendCount = value;
		// Every call posts a FriendCountChangedEvent, even when the value is unchanged.
		SomethingApplication.getEventBus().post(new FriendCountChangedEvent(this));
	}
	
	//
	// returns all eligible opponents we know about
	// will return empty list never null
	//
	public List<SMUserVO> getEligibleFriends(int maxFriends) {
		// start with all cached facebook users
    	SMUserCacheModel uM = SomethingApplication.getDataManager().getUserCacheModel();
    	SMMatchListModel mlm = SomethingApplication.getDataManager().getMatchListModel();
    	
    	List<SMUserVO> friends = uM.getAllCachedFacebookFriends();
    	// The set drops friends that are equal under SMUserVO's equals and hashCode, so duplicates
    	// appear once.
    	Set<SMUserVO> eligibleFriends = new HashSet<SMUserVO>(friends.size());
    	// make sure we do not already have a match
    	// and we are allowed to be an eligible recipient on them
    	for (SMUserVO friend : friends) {
    		if (!mlm.haveMatchWithPlayer(friend.getUserId()) && 
    			SomethingApplication.getAppHelper().isEligibleRecipient(friend.getUserId(), false)) {
    			
    			eligibleFriends.add(friend);
    		}
    	}
    	
    	// check if we have any left to return
    	if (eligibleFriends.size() == 0) { return new ArrayList<SMUserVO>(); }
    	
    	// create final list to return
    	List<SMUserVO> result = new ArrayList<SMUserVO>(eligibleFriends);
    	
    	// now sort by last visit and return based on maxFriends
		Collections.sort(result, new FriendLastVisitComparator(this));

		// A maxFriends of zero or less keeps every eligible friend. Otherwise the oldest visits
		// are dropped from the end, so 10 sorted friends with maxFriends 3 leave the three most
		// recent.
		if (maxFriends > 0) {
			while (result.size() > maxFriends) {
				result.remove(result.size() - 1);
			}
		}
		
		return result;
	}
}
