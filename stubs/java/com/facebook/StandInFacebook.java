// Stand-in for the Facebook SDK 3.x (sign-in service): the in-memory Graph behind it, filled by a test or the run.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The users, friendships and app installs that the Graph answers from, the tokens it has issued,
 * and the posts and requests it has received. A session signs in as the sign-in user, which is the
 * first user put unless {@link #setSignInUser} names another; with no users, a stand-in user is made.
 */
public final class StandInFacebook {
    private static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private static final Set<String> installed = new HashSet<String>();
    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final List<JSONObject> posts = new ArrayList<JSONObject>();
    private static final List<JSONObject> requests = new ArrayList<JSONObject>();
    private static String signInUserId;
    private static boolean refuseSignIn;

    private StandInFacebook() {
    }

    public static synchronized void putUser(String id, String firstName, String lastName) {
        JSONObject user = new JSONObject();
        try {
            user.put("id", id).put("first_name", firstName).put("last_name", lastName)
                    .put("name", firstName + " " + lastName)
                    .put("username", (firstName + "." + lastName).toLowerCase());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        users.put(id, user);
    }

    public static synchronized void setSignInUser(String id) {
        signInUserId = id;
    }

    /** Makes the two users friends of each other. */
    public static synchronized void addFriends(String id, String friendId) {
        friendsOf(id).add(friendId);
        friendsOf(friendId).add(id);
    }

    public static synchronized void setAppInstalled(String id, boolean isInstalled) {
        if (isInstalled) {
            installed.add(id);
        } else {
            installed.remove(id);
        }
    }

    /** While set, the user cancels every sign-in and permission prompt. */
    public static synchronized void setRefuseSignIn(boolean refuse) {
        refuseSignIn = refuse;
    }

    public static synchronized List<JSONObject> getPosts() {
        return new ArrayList<JSONObject>(posts);
    }

    public static synchronized List<JSONObject> getRequests() {
        return new ArrayList<JSONObject>(requests);
    }

    public static synchronized void reset() {
        users.clear();
        friends.clear();
        installed.clear();
        tokens.clear();
        posts.clear();
        requests.clear();
        signInUserId = null;
        refuseSignIn = false;
    }

    /** The user accepts the prompt: a new token for the sign-in user, or null when refused. */
    static synchronized String signIn() {
        if (refuseSignIn) {
            return null;
        }
        if (users.isEmpty()) {
            putUser("100000000000001", "Stand", "In");
        }
        String userId = signInUserId != null ? signInUserId : users.keySet().iterator().next();
        String token = "standin-" + UUID.randomUUID();
        tokens.put(token, userId);
        return token;
    }

    static synchronized boolean isSignInRefused() {
        return refuseSignIn;
    }

    static synchronized void signOut(String token) {
        tokens.remove(token);
    }

    static synchronized String userFor(Session session) {
        return session != null && session.isOpened() ? tokens.get(session.getAccessToken()) : null;
    }

    static synchronized Response execute(Request request) {
        String userId = userFor(request.getSession());
        if (userId == null) {
            return error(request, 190, "Error validating access token: the session is not open",
                    FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION);
        }
        String[] path = request.getGraphPath().split("/");
        String subject = "me".equals(path[0]) ? userId : path[0];
        String edge = path.length > 1 ? path[1] : null;
        if (!users.containsKey(subject)) {
            return error(request, 803, "(#803) Some of the aliases you requested do not exist: " + path[0],
                    FacebookRequestError.Category.OTHER);
        }
        try {
            // Query parameters such as fields are ignored, so a GET answers with every stored
            // property; the Graph API returns only its default fields or the ones asked for.
            if (request.getHttpMethod() == HttpMethod.GET && edge == null) {
                return new Response(request, new JSONObject(users.get(subject).toString()));
            }
            if (request.getHttpMethod() == HttpMethod.GET && "friends".equals(edge)) {
                JSONArray data = new JSONArray();
                for (String friendId : friendsOf(subject)) {
                    // Each friend carries the whole stored user, plus "installed" when set,
                    // without being asked; the Graph API gives only id and name unless fields
                    // names more.
                    JSONObject friend = new JSONObject(users.get(friendId).toString());
                    if (installed.contains(friendId)) {
                        friend.put("installed", true);
                    }
                    data.put(friend);
                }
                return new Response(request, new JSONObject().put("data", data));
            }
            if (request.getHttpMethod() == HttpMethod.POST && ("feed".equals(edge) || "photos".equals(edge))) {
                List<String> permissions = request.getSession().getPermissions();
                if (!permissions.contains("publish_stream") && !permissions.contains("publish_actions")) {
                    return error(request, 200, "(#200) The user hasn't authorized the application to perform this action",
                            FacebookRequestError.Category.PERMISSION);
                }
                JSONObject post = record(posts, userId, request.getParameters()).put("to", subject).put("edge", edge);
                post.put("id", subject + "_" + posts.size());
                return new Response(request, new JSONObject().put("id", post.getString("id")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error(request, 100, "Unsupported " + request.getHttpMethod() + " request: " + request.getGraphPath(),
                FacebookRequestError.Category.OTHER);
    }

    /** A feed dialog the user sent: the dialog's answer, the new post's "post_id". */
    public static synchronized Bundle sendFeedDialog(Session session, Bundle params) {
        String userId = userFor(session);
        String to = params.getString("to") != null ? params.getString("to") : userId;
        JSONObject post = record(posts, userId, params);
        Bundle values = new Bundle();
        try {
            post.put("to", to).put("edge", "feed").put("id", to + "_" + posts.size());
            values.putString("post_id", post.getString("id"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A requests dialog the user sent, to the "to" ids, else the "suggestions", else all the
     * sender's friends: the dialog's answer, the "request" id and each recipient as "to[i]".
     */
    public static synchronized Bundle sendRequestsDialog(Session session, Bundle params) {
        String userId = userFor(session);
        List<String> recipients = new ArrayList<String>();
        String listed = params.getString("to") != null ? params.getString("to") : params.getString("suggestions");
        if (listed != null) {
            for (String id : listed.split(",")) {
                recipients.add(id.trim());
            }
        } else {
            // With neither list, every friend of the sender gets the request; the real dialog lets
            // the user choose the recipients.
            recipients.addAll(friendsOf(userId));
        }
        JSONObject request = record(requests, userId, params);
        Bundle values = new Bundle();
        try {
            request.put("to", new JSONArray(recipients)).put("id", String.valueOf(1000 + requests.size()));
            values.putString("request", request.getString("id"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < recipients.size(); i++) {
            values.putString("to[" + i + "]", recipients.get(i));
        }
        return values;
    }

    private static JSONObject record(List<JSONObject> into, String from, Bundle params) {
        JSONObject entry = new JSONObject();
        try {
            for (String key : params.keySet()) {
                entry.put(key, String.valueOf(params.get(key)));
            }
            entry.put("from", from);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        into.add(entry);
        return entry;
    }

    private static Set<String> friendsOf(String id) {
        Set<String> set = friends.get(id);
        if (set == null) {
            set = new LinkedHashSet<String>();
            friends.put(id, set);
        }
        return set;
    }

    private static Response error(Request request, int code, String message, FacebookRequestError.Category category) {
        return new Response(request, new FacebookRequestError(code, message, category));
    }
}
