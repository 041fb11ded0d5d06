package com.meldelix.draw2.model.user;

import android.content.Context;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.ItemDirtyEvent;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentModel;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMHasAssociatedUserIds;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.AppCredentials$AuthType;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent model which always has a copy of user profiles in memory and persists them
 * to disk. Profiles are only re-fetched once their cached copy has expired.
 */
public class SMUserCacheModel extends PersistentModel<SMUserVO>
{
	static final String LOG_TAG = SMUserCacheModel.class.getSimpleName();

	private final UserService mUserService;

	/** The set of user ids which will not be added or fetched. Includes intentionally removed ids. */
	private final Set<String> mNukedLocalOnlyUserIds;

	public SMUserCacheModel()
	{
		super("userCache");
		itemType = SMUserVO.class;
		mUserService = SomethingApplication.getSessionTracker().getUserService();
		mNukedLocalOnlyUserIds = new HashSet<String>();
		readLocal();
		SomethingApplication.getEventBus().register(this);
	}

	/**
	 * Persists a user vo when it is marked as dirty.
	 */
	@Subscribe
	public void onItemIsDirty(ItemDirtyEvent event)
	{
		persistItem(event.item);
	}

	@Override
	public void syncRemote(boolean deleteFirst) {
		// No op.
	}

	@Override
	public boolean resolveSyncConflicts(List<SMUserVO> localOnly) {
		return false; // No op.
	}

	/**
	 * Removes the user from the cache and knows that it cant be
	 * reloaded even if the user's id is requested again.
	 */
	public void removeUser(SMUserVO user)
	{
		mNukedLocalOnlyUserIds.add(user.getUserId());
		removeItem(user);
	}


	/**
	 * Asynchronously searches for users by user ids extracted from a list containing
	 * persistent vo's which have associated user ids.
	 *
	 * The fetched users will be returned as a set on a POSITIVE callback.
	 * Will compare to previous profile fetches and only re-fetch when necessary.
	 *
	 * @param usersVos associated users will be returned
	 * @param callback this will be called on completion
	 */
	public void getAssociatedUsers(Collection<? extends PersistentVO> usersVos,
								   SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		getUsers(collectUserIds(usersVos), callback);
	}

	/**
	 * Asynchronously searches for a user by user id.
	 *
	 * The user will be returned on a POSITIVE callback.
	 * Will call back with null if the user is not found.
	 *
	 * @param userId of the user to fetch
	 * @param callback this will be called on completion
	 */
	public void getUser(final String userId,
						final SMUserCacheModel.GetUserVOCallback callback)
	{
		Set<String> ids = new HashSet<String>(1);
		ids.add(userId);
		getUsers(ids, new SMUserCacheModelGetUserCallback(this, callback));
	}

	/**
	 * Asynchronously searches for users by user ids.
	 *
	 * The fetched users will be returned as a set on a POSITIVE callback.
	 * Will compare to previous profile fetches and only re-fetch when necessary.
	 *
	 * @param userIds these will be searched
	 * @param callback this will be called on completion
	 */
	public void getUsers(Set<String> userIds,
						 final SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		// Cached profiles are stamped with this clock, so the age check below compares values from
		// the same millisecond time base.
		long currentTimeMillis = System.currentTimeMillis();
		final Set<String> ids = userIds;
		final List<UserService.GetUserProfileBase> getUserProfileBases
				= new ArrayList<UserService.GetUserProfileBase>();
		// Default of one hour, kept whenever the setup lookup below throws.
		long expirationTime = 1000 * 60 * 60; // 1 hour

		try
		{
			final Map<String, Object> setup = DependencyManager.getInstance().getValuesFromSetup();
			double d = MapUtils.getDouble(setup, "userCache.expireUser",
					3600.0 /*seconds*/);
			// The setup value is in seconds; for example 3600.0 becomes 3600000 ms. Fractional
			// seconds are rounded to the nearest millisecond.
			expirationTime = Math.round(d * 1000d /*to milliseconds*/);
		}
		catch (Exception e)
		{
			// Keeps the default expiration time.
		}

		// Each id is either skipped, served from cache, or queued for a network fetch; ids are
		// never fetched one by one here.
		for (String zid : userIds)
		{
			if (zid == null) {
				continue;
			}
			// Removed users stay excluded for the life of this model, so a later request for their
			// id cannot bring them back.
			if (mNukedLocalOnlyUserIds != null && mNukedLocalOnlyUserIds.contains(zid)) {
				continue;
			}
			// Ids starting with '#' are never fetched. This also throws on an empty id, since
			// charAt(0) needs at least one character.
			if (zid.charAt(0) == '#') {
				continue;
			}
			UserService.GetUserProfileBase getUserProfileByZid = null;
			SMUserVO cachedUser = getCachedUser(zid);
			boolean expired = true;
			if (cachedUser != null)
			{
				long diff = currentTimeMillis - cachedUser.getTimestamp();
				// A profile exactly expirationTime old still counts as fresh.
				if (diff <= expirationTime)
				{
					expired = false;
				}
			}
			if (cachedUser == null || expired)
			{
				getUserProfileByZid = new UserService.GetUserProfileByZid(zid);
				getUserProfileBases.add(getUserProfileByZid);
			}
		}

		// When nothing needs fetching, the callback runs synchronously before this method returns.
		if (getUserProfileBases.size() == 0)
		{
			if (callback != null) callback.completion(getCachedUsers(ids));
		}
		else
		{
			// The callback reads from the cache after the fetch, so it returns every requested id
			// that is cached, not only the freshly fetched ones.
			sequentiallyFetchUsers(getUserProfileBases, new SMUserCacheModelGetUsersFetchedCallback(this, callback, ids));
		}
	}


	/**
	 * Fetches user profiles from the network, at most 20 per call.
	 * The handler of the last call receives the callback.
	 */
	final void sequentiallyFetchUsers(final List<UserService.GetUserProfileBase> getUserProfileBases,
									  final SMUserCacheModel.SequentialFetchCallback callback)
	{
		// Prepare.
		int i = 0;
		// For example, 45 requests give calls of 20, 20 and 5. Exactly 20 gives a single call,
		// because the loop runs only while more than 20 remain.
		int j = getUserProfileBases.size();

		// One handler is shared by every full block. Those blocks have no completion callback, so
		// their responses may still arrive after the last call has completed.
		final SMUserCacheModelProfilesResponseHandler profilesResponse =
			new SMUserCacheModelProfilesResponseHandler(this, UserService.MultiUserResponse.class);

		// Fetch the users in blocks of 20
		while ( j > i + 20 )
		{
			// Add vos.
			final List<UserService.GetUserProfileBase> elements = new ArrayList<UserService.GetUserProfileBase>(20);
			for (int k = i; k < i + 20; ++k)
			{
				elements.add(getUserProfileBases.get(k));
			}
			i+=20;

			// Blocks are sent one after another without waiting, so responses can come back in any
			// order.
			mUserService.getUserProfilesUsingVersions(elements, profilesResponse);
		}

		// Build the last element in the list.
		final List<UserService.GetUserProfileBase> elements = new ArrayList<UserService.GetUserProfileBase>();
		// The last call always happens, even with an empty list, so the callback is always wired
		// to a request.
		for (int k = i; k < j; ++k)
		{
			elements.add(getUserProfileBases.get(k));
		}

		// Insert error handling and callback.
		mUserService.getUserProfilesUsingVersions(elements,
				new SMUserCacheModelLastProfilesResponseHandler(this, UserService.MultiUserResponse.class, profilesResponse, callback));
	}

	/**
	 * Fetches the last visit timestamps of the given users from the network,
	 * at most 20 per call. The handler of the last call receives the callback.
	 */
	public void sequentiallyFetchTimestamps(Set<SMUserVO> users, final SMUserCacheModel.SequentialFetchCallback callback) {
		int i = 0;
		// The set is copied to a list so its elements can be taken by index in blocks of 20, as in
		// sequentiallyFetchUsers.
		final int j = users.size();

		SMUserCacheModelTimestampsResponseHandler timestampsResponse
				= new SMUserCacheModelTimestampsResponseHandler(this, UserService.LastVisitTimestampsResponse.class);

		// Build the actual list.
		ArrayList<SMUserVO> userList = new ArrayList<SMUserVO>(users);

		// Fetch the timestamps in blocks of 20.
		while ( j > i + 20 )
		{
			// Add vos.
			List<String> elements = new ArrayList<String>(20);
			for (int k = i; k < i + 20; ++k)
			{
				elements.add(userList.get(k).getUserId());
			}
			i += 20;

			mUserService.getLastVisitTimestamps(elements, timestampsResponse);
		}

		// Build the last element in the list.
		final List<String> elements = new ArrayList<String>();
		for (int k = i; k < j; ++k)
		{
			elements.add(userList.get(k).getUserId());
		}

		// Fetch the last bulk of users.
		mUserService.getLastVisitTimestamps(elements,
				new SMUserCacheModelLastTimestampsResponseHandler(this, UserService.LastVisitTimestampsResponse.class, timestampsResponse, callback));
	}

	/**
	 * Collects a set of user ids from persistent vo's and returns the cached profiles.
	 *
	 * @param usersVos of the vo's which have associated user ids which will be searched
	 * @return the cached profiles
	 */
	public Set<SMUserVO> getCachedAssociatedUsers(Set<? extends PersistentVO> usersVos)
	{
		return getCachedUsers(collectUserIds(usersVos));
	}

	/** Adds the user to the cache or copies its values onto the cached one, unless the user was removed. */
	public void addOrUpdateUser(SMUserVO newValues) {
		// Removed users are ignored even when the server returns them.
		if (mNukedLocalOnlyUserIds.contains(newValues.getUserId())) return;

		// Set the update timestamp.
		newValues.setTimestamp(TimeAgoFormatter.nowMillis());

		// See what is in memory.
		SMUserVO cachedUser = getCachedUser(newValues.getUserId());
		if (cachedUser != null)
		{
			// Updating the cached instance in place keeps existing references to it current
			// instead of replacing the object.
			newValues.copyTo(cachedUser);
		}
		else
		{
			// New entries start with fb status 0, so getAppUsers counts them as app users until
			// the status is changed.
			newValues.setFbStatus(0);
			newValues.setIsNew(true);
			addItem(newValues);
		}
		newValues.setTimestamp(TimeAgoFormatter.nowMillis());
	}

	/** Sends up the user updates for the current user to the server. */
	public void updateCurrentUserWithMapData(Map<String, Object> data)
	{
		final String zid = AppCredentials.SHARED_INSTANCE.getUserId();
		// Throws if the current user is not cached, because user is dereferenced below.
		SMUserVO user = getCachedUser(zid);
		persistItem(user);
		mUserService.updateProfile(data, user.getUserId());
	}

	/** Access the logged in users profile from the cache. */
	public SMUserVO getCurrentUser()
	{
		return getCachedUser(AppCredentials.SHARED_INSTANCE.getUserId());
	}

	public SMUserVO getCachedUser(String userId)
	{
		return itemByKey(userId);
	}

	public Set<SMUserVO> getCachedUsers(Set<String> userIds)
	{
		return itemsForKeys(userIds);
	}

	/**
	 * Get the cached only users in a list ordered according the userids in ids.
	 * Note: User profile vo's might be only partially filled.
	 */
	public List<SMUserVO> getOrderedCachedUsers(List<String> ids)
	{
		// Ids that are neither '#' names nor cached are dropped, so the result can be shorter than
		// ids.
		List<SMUserVO> result = new ArrayList<SMUserVO>(ids.size());
		for (String userid : ids)
		{
			// A '#' id becomes a placeholder user whose username is the id without the '#'; it is
			// never looked up in the cache.
			if (userid.charAt(0) == '#')
			{
				SMUserVO user = new SMUserVO();
				user.setUserId(userid);
				user.setUsername(userid.substring(1));
				result.add(user);
				continue;
			}
			else if (itemByKey(userid) != null)
			{
				result.add(itemByKey(userid));
				continue;
			}
		}
		return result;
	}

	/**
	 * Tries to return as much users from the cache and if the provided
	 * ids does not relate to any cached models it will ask the server
	 * for the user profiles.
	 */
	public void getUsersByFBID(final Set<String> fbids, final SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		// Search for cached users.
		Set<SMUserVO> result = getCachedUsersByFbId(fbids);

		/// Setup for server requests.
		final Set<String> reQuerierIds = new HashSet<String>(fbids);
		for (SMUserVO user : result)
		{
			// A cached user's fb id is removed from the ids still to fetch, so only ids missing
			// from the cache go to the server.
			reQuerierIds.remove(user.getFbId());
		}

		final Runnable fetchTimestamps = new SMUserCacheModelFbIdTimestampsFetcher(this, fbids, callback);

		if (reQuerierIds.size() == 0)
		{
			// We already have everything.
			fetchTimestamps.run();
		}
		else
		{
			// We don't have the id. Let's go ask the server.
			List<UserService.GetUserProfileBase> getUserProfileBases = new ArrayList<UserService.GetUserProfileBase>(reQuerierIds.size());
			for (String zid : reQuerierIds)
			{
				UserService.GetUserProfileByFbId getUserProfileByFbId = new UserService.GetUserProfileByFbId(zid);
				getUserProfileBases.add(getUserProfileByFbId);
			}
			sequentiallyFetchUsers(getUserProfileBases, new SMUserCacheModelFbIdProfilesFetchedCallback(this, fetchTimestamps));
		}
	}
	/**
	 * Tries to return as much users from the cache and if the provided
	 * ids does not relate to any cached models it will ask the server
	 * for the user profile.
	 */
	public void getUsersByEmail(Set<String> emails, final SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		// Search for cached users.
		Set<SMUserVO> result = getCachedUsersByEmail(emails);

		/// Setup for server requests.
		final Set<String> reQuerierIds = new HashSet<String>(emails);
		for (SMUserVO user : result)
		{
			// Matching is exact string equality on the email, so differences in case still trigger
			// a server lookup.
			reQuerierIds.remove(user.getEmail());
		}

		final Runnable fetchTimestamps = new SMUserCacheModelEmailTimestampsFetcher(this, result, callback, emails);

		if (reQuerierIds.size() == 0)
		{
			// We already have everything.
			fetchTimestamps.run();
		}
		else
		{
			// We don't have the email. Let's go ask the server.
			List<UserService.GetUserProfileBase> getUserProfileBases = new ArrayList<UserService.GetUserProfileBase>(reQuerierIds.size());
			for (String zid : reQuerierIds)
			{
				UserService.GetUserProfileByEmail getUserProfileByEmail = new UserService.GetUserProfileByEmail(zid);
				getUserProfileBases.add(getUserProfileByEmail);
			}
			sequentiallyFetchUsers(getUserProfileBases, new SMUserCacheModelEmailProfilesFetchedCallback(this, fetchTimestamps));
		}
	}

	/**
	 * Looks up the zids of the usernames, then their player ids, and fetches
	 * those profiles before returning the cached users with these usernames.
	 */
	public void getUsersByUsername(final Set<String> usernames, final SMUserCacheModel.GetMultipleUserVOsCallback callback)
	{
		// Search for cached users.
		Set<SMUserVO> result = getCachedUsersByUserName(usernames);

		// Setup for server requests.
		final Set<String> reQuerierIds = new HashSet<String>(usernames);
		// This set is a copy of usernames, so it is only empty when no usernames were given. Every
		// other call goes to the server even when cached users already matched.
		if (reQuerierIds.size() == 0)
		{
			// We already have everything.
			if (callback != null) callback.completion(result);
		}
		else
		{
			// We don't have the username. Let's go ask the server.
			final Set<String> zidsToFetch = new HashSet<String>();
			final List<UserService.GetUserProfileBase> usersToFetch = new ArrayList<UserService.GetUserProfileBase>(usernames.size());
			this.getZidsForUsernames(reQuerierIds,
					new SMUserCacheModelUsernameZidsListener(this, zidsToFetch, usersToFetch, callback, usernames));
		}
	}

	final void getPlayerIdsForZids(Set<String> zids, ResponseListener<DAPIResponse> responseListener)
	{
		Context context = SomethingApplication.getAppContext();
		SocialUtil.SNID snid;
		// Facebook-authenticated sessions use the Facebook network; every other auth type uses
		// MeldelixWFN.
		if (AppCredentials.SHARED_INSTANCE.getAuthType() == AppCredentials$AuthType.AuthTypeZAuthFacebook)
		{
			snid = SocialUtil.SNID.Facebook;
		} else {
			snid = SocialUtil.SNID.MeldelixWFN;
		}
		UserSession session = UserSessionManager.getInstance(context).getSession(snid);
		// Without a session no request is sent and the listener is never called.
		if ( session != null )
		{
			JSONObject obj = new JSONObject();
			JSONArray networkIds = new JSONArray();
			JSONArray appIds = new JSONArray();

			for (String zid : zids)
			{
				networkIds.put(zid);
			}
			appIds.put(SomethingApplication.getAppId());

			try {
				obj.put("networkIds", networkIds);
				obj.put("appIds", appIds);
			} catch (JSONException e) {

			}

			DAPIRequest request = new DAPIRequest("https://api.game-platform.example/",
												  "playerId.get",
												  obj.toString(),
												  session.mAppId,
												  snid,
												  session.getDapiToken(),
												  session.getDapiUser(),
												  responseListener);

			// The connection manager is initialised before each request, as getZidsForUsernames
			// also does.
			ConnectionManager.INSTANCE.init(context);
			ConnectionManager.INSTANCE.executeRequest(request, null);
		}
	}

	private void getZidsForUsernames(Set<String> usernames, ResponseListener<DAPIResponse> responseListener)
	{
		Context context = SomethingApplication.getAppContext();
		SocialUtil.SNID snid;
		if (AppCredentials.SHARED_INSTANCE.getAuthType() == AppCredentials$AuthType.AuthTypeZAuthFacebook)
		{
			snid = SocialUtil.SNID.Facebook;
		} else {
			snid = SocialUtil.SNID.MeldelixWFN;
		}
		UserSession session = UserSessionManager.getInstance(context).getSession(snid);
		// Without a session no request is sent, so the caller's callback never fires.
		if ( session != null )
		{
			JSONObject obj = new JSONObject();
			JSONArray usernamesJson = new JSONArray();

			for (String username : usernames)
			{
				usernamesJson.put(username);
			}
			try {
				obj.put("usernames", usernamesJson);
			} catch (JSONException e) {

			}

			DAPIRequest request = new DAPIRequest("https://api.game-platform.example/",
												  "account.get",
												  obj.toString(),
												  session.mAppId,
												  snid,
												  session.getDapiToken(),
												  session.getDapiUser(),
												  responseListener);

			ConnectionManager.INSTANCE.init(context);
			ConnectionManager.INSTANCE.executeRequest(request, null);
		}
	}

	public Set<SMUserVO> getCachedUsersByFbId(Set<String> ids)
	{
		Set<SMUserVO> result = new HashSet<SMUserVO>(ids.size());
		for (SMUserVO user : itemEnumerator())
		{
			if (ids.contains(user.getFbId()))
			{
				result.add(user);
			}
		}
		return result;
	}

	public Set<SMUserVO> getCachedUsersByEmail(Set<String> ids)
	{
		Set<SMUserVO> result = new HashSet<SMUserVO>(ids.size());
		for (SMUserVO user : itemEnumerator())
		{
			if (ids.contains(user.getEmail()))
			{
				result.add(user);
			}
		}
		return result;
	}

	public Set<SMUserVO> getCachedUsersByUserName(Set<String> ids)
	{
		Set<SMUserVO> result = new HashSet<SMUserVO>(ids.size());
		for (SMUserVO user : itemEnumerator())
		{
			// Only the cached name is lower-cased, so the ids passed in must already be lower case
			// to match.
			if (user.getUsername() != null && ids.contains(user.getUsername().toLowerCase()))
			{
				result.add(user);
			}
		}
		return result;
	}

	/** Collects user ids from persistent data vo's. */
	private Set<String> collectUserIds(Collection<? extends PersistentVO> fromModels)
	{
		Set<String> userIds = new HashSet<String>();

		for (PersistentVO model : fromModels)
		{
			if (model instanceof SMHasAssociatedUserIds)
				userIds.addAll(((SMHasAssociatedUserIds) model).getAssociatedUserIds());
		}
		return userIds;
	}

	public Set<String> getAllCachedUserIdsExceptMine()
	{
		// The set is sized for every cached user, but only app users are added to it.
		Set<String> allIds = new HashSet<String>(itemEnumerator().size());
		for (SMUserVO user : getAppUsers())
		{
			allIds.add(user.getUserId());
		}
		allIds.remove(AppCredentials.SHARED_INSTANCE.getUserId());
		return allIds;
	}

	public List<SMUserVO> getAppUsers()
	{
		List<SMUserVO> appUsers = new ArrayList<SMUserVO>();
		for (SMUserVO user : itemEnumerator())
		{
			// Status 1 marks facebook friends who are not app users.
			if (user.getFbStatus() != 1) {
				appUsers.add(user);
			}
		}
		return appUsers;
	}

	/** Gets all app users who are fb friends. */
	public List<SMUserVO> getAllCachedFacebookFriends()
	{
		List<SMUserVO> appUsers = new ArrayList<SMUserVO>();
		for (SMUserVO user : getAppUsers())
		{
			if (user.getFbStatus() == 2) {
				appUsers.add(user);
			}
		}
		return appUsers;
	}

	/** Gets all fb friends who are NOT app users. */
	public List<SMUserVO> getFacebookOnlyFriends()
	{
		List<SMUserVO> fbFriends = new ArrayList<SMUserVO>();
		for (SMUserVO user : itemEnumerator())
		{
			if (user.getFbStatus() == 1) {
				fbFriends.add(user);
			}
		}
		// Relies on the natural ordering of SMUserVO.
		Collections.sort(fbFriends);
		return fbFriends;
	}

	private static final String DAPI_RESPONSE_DATA = "data";
	private static final String DAPI_RESPONSE_TYPE = "type";
	private static final String DAPI_RESPONSE_CALLS = "calls";
	private static final String DAPI_RESPONSE_ERROR = "error";
	private static final String DAPI_RESPONSE_PLAYER_IDS = "playerIds";
	private static final String DAPI_RESPONSE_PLAYER_ID = "playerId";
	private static final String DAPI_RESPONSE_LIST = "list";

	private static final int MAX_USERS_FETCHED_PER_CALL = 20;

	/** Receives the users found for a set of ids. */
	public interface GetMultipleUserVOsCallback
	{
		void completion(Set<SMUserVO> users);
	}

	/** Receives the user found for an id, or null. */
	public interface GetUserVOCallback
	{
		void completion(SMUserVO user);
	}

	/** Told when the last block of a sequential fetch has been answered. */
	public interface SequentialFetchCallback
	{
		void complete();
	}
}
