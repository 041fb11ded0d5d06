/*
 * Wraps the pushNotification remote calls for one user session. Each public method builds a JSON
 * argument object, usually carrying the platform and the session's zid, and passes it as a string
 * to the inherited call method together with a DAPIResponseHandler. Each handler subclass supplies
 * only parse, which turns the reply data into the value for the caller's listener; the shared base
 * decides between onSuccess and onError. One instance is shared process-wide, and its package
 * name, client id and optional master game id are read when contact entries are built.
 */
package com.meldelix.api;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.AnonUserSession;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.util.ClientIdUtil;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for managing push notifications.
 */
public class PushNotification extends DAPIClient {
    public static final String TAG = PushNotification.class.getSimpleName();
    /**
     * Created lazily and guarded by the synchronized getSharedInstance.
     */
    private static PushNotification mPushNotification;
    /**
     * Optional filter sent as the "filter" argument of the contact-list calls; toString yields the
     * lowercase wire value, so GAME is sent as "game".
     */
    public enum FilterType {
        PRIMARY("primary"),
        GAME("game"),
        ALL("all");

        private String mName;

        private FilterType(String name) {
            mName = name;
        }

        public String toString() {
            return mName;
        }
    }

    /**
     * Permission group sent as "group" by the user-level and app-level permission calls, using the
     * lowercase string from toString.
     */
    public enum GroupType {
        MARKETING("marketing"),
        TRANSACTIONAL("transactional");

        private String mName;

        private GroupType(String name) {
            mName = name;
        }

        public String toString() {
            return mName;
        }
    }

    /**
     * DAPIResponseHandler calls onSuccess with the parsed value, which may be null, or onError
     * with a message.
     */
    public interface PushNotificationResponseListener<T> {
        void onSuccess(T object);
        void onError(String error);
    }

    /**
     * Optional; when set it is sent as skuId in addToContactList, otherwise that key is left out.
     */
    private String mMobileMasterGameId;

    /**
     * Defaults to the context's package name and serves as the contact appId for removals and for
     * additions made without a sender id.
     */
    private String mPackageName;

    private final UserSession mUserSession;
    private final String mClientId;

    /**
     * The super call must come first because getUserSession is inherited from DAPIClient, which is
     * built here with the snid. A null session makes construction fail with
     * IllegalArgumentException.
     */
    private PushNotification(final Context context, SNID snid) {
        super(context.getApplicationContext(), snid);
        mPackageName = context.getPackageName();
        mUserSession = getUserSession();
        mClientId = ClientIdUtil.getClientId(context);
        // Throwing here means getSharedInstance never assigns the singleton, so a later call tries
        // again.
        if (mUserSession == null) {
            throw new IllegalArgumentException("Could not acquire user session based on SNID: " + snid);
        }
    }

    /**
     * Only the first successful call's context and snid take effect; later calls return the
     * existing instance whatever snid they pass.
     */
    public static synchronized PushNotification getSharedInstance(final Context context, SNID snid) {
        if (mPushNotification == null) {
            mPushNotification = new PushNotification(context.getApplicationContext(), snid);
        }

        return mPushNotification;
    }

    public void setMobileMasterGameId(String mobileMasterGameId) {
        mMobileMasterGameId = mobileMasterGameId;
    }

    /**
     * Maps a flag to the wire values "on" and "off" used by the set-permission calls.
     */
    public static String getPermissionString(boolean permission) {
        return permission ? "on" : "off";
    }

    /**
     * Inverse of getPermissionString: only exactly "on" gives true, so "ON" and "off" both give
     * false, and a null argument throws NullPointerException.
     */
    public static Boolean getPermissionAsBoolean(String permission) {
        return permission.equals("on") ? true : false;
    }

    /**
     * Null is ignored so the package-name default stays in place.
     */
    public void setPackageName(String packageName) {
        if (packageName != null) {
            mPackageName = packageName;
        }
    }

    /**
     * Registers a device token for the current zid. The token and uuid go into a nested "contact"
     * object, and the reply's "status" flag becomes the listener's result.
     */
    public void addToContactList(String token, String uuid, String senderId, final PushNotificationResponseListener<Boolean> listener) {
        JSONObject args = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            // Example: an empty senderId gives appId equal to the package name and no transport
            // key; senderId "123" gives appId "123" plus transport "gcm".
            if (TextUtils.isEmpty(senderId)) {
                params.put("appId", mPackageName);
            } else {
                params.put("appId", senderId);
            }
            params.put("udId", uuid);
            params.put("token", token);
            if (mMobileMasterGameId != null) {
                params.put("skuId", mMobileMasterGameId);
            }
            params.put("clientId", mClientId);
            if (!TextUtils.isEmpty(senderId)) {
                args.put("transport", "gcm");
            }

            args.put("platform", "android");

            args.put("contact", params);
            args.put("zid", mUserSession.mZid);
            // The label only names the handler's log tag, here "registerTokenDAPIResponseHandler".
            call("pushNotification.addToContactList", args.toString(), new DAPIResponseHandler<Boolean>("registerToken", listener) {
                @Override
                public Boolean parse(String result) throws JSONException {
                    JSONObject data = new JSONObject(result);
                    // A reply without "status" reaches the listener as onSuccess(null), not as an
                    // error.
                    if (data.has("status")) {
                        return data.getBoolean("status") ? true : false;
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            // Failures while building or dispatching are only logged; the listener is not called.
            Log.e(TAG, "Unable to call addToContactList", e);
        }
    }

    /**
     * Fetches the registered devices for the current zid, optionally narrowed by filter, and
     * passes the reply object through.
     */
    public void getContactList(FilterType filterType, final PushNotificationResponseListener<JSONObject> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            if (filterType != null) {
                args.put("filter", filterType.toString());
            }
            call("pushNotification.getContactList", args.toString(), new DAPIResponseHandler<JSONObject>("getDeviceList", listener) {
                @Override
                public JSONObject parse(String result) throws JSONException {
                    // The server can answer with the literal text "null"; both that and a null
                    // string are reported as onSuccess(null).
                    if ("null".equals(result) || result == null) {
                        return null;
                    }
                    return new JSONObject(result);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call getDeviceList", e);
        }
    }

    /**
     * Unregisters a token; the contact's appId is always the package name here, never a sender id,
     * and the reply's "status" flag is the result.
     */
    public void removeFromContactList(String token, FilterType filterType, final PushNotificationResponseListener<Boolean> listener) {
        JSONObject args = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("appId", mPackageName);
            params.put("token", token);
            args.put("platform", "android");
            args.put("contact", params);
            args.put("zid", mUserSession.mZid);

            if (filterType != null) {
                args.put("filter", filterType.toString());
            }

            call("pushNotification.removeFromContactList", args.toString(), new DAPIResponseHandler<Boolean>("removeDeviceFromList", listener) {
                @Override
                public Boolean parse(String result) throws JSONException {
                    JSONObject data = new JSONObject(result);
                    if (data.has("status")) {
                        return data.getBoolean("status") ? true : false;
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call removeFromContactList", e);
        }
    }

    /**
     * The reply's "permission" field, not the requested flag, becomes the result, so the listener
     * sees the value the server reports.
     */
    public void setUserLevelPermission(GroupType groupType, boolean permission, final PushNotificationResponseListener<Boolean> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            args.put("group", groupType.toString());
            args.put("permission", getPermissionString(permission));
            call("pushNotification.setUserLevelPermission", args.toString(), new DAPIResponseHandler<Boolean>("setUserLevelPermission", listener) {
                @Override
                public Boolean parse(String result) throws JSONException {
                    JSONObject data = new JSONObject(result);
                    if (data.has("permission")) {
                        return PushNotification.getPermissionAsBoolean(data.getString("permission"));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call setUserLevelPermission", e);
        }
    }

    /**
     * Same request and parsing as setUserLevelPermission, sent to the app-level method.
     */
    public void setAppLevelPermission(GroupType groupType, boolean permission, final PushNotificationResponseListener<Boolean> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            args.put("group", groupType.toString());
            args.put("permission", getPermissionString(permission));
            call("pushNotification.setAppLevelPermission", args.toString(), new DAPIResponseHandler<Boolean>("setAppLevelPermission", listener) {
                @Override
                public Boolean parse(String result) throws JSONException {
                    JSONObject data = new JSONObject(result);
                    if (data.has("permission")) {
                        return PushNotification.getPermissionAsBoolean(data.getString("permission"));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call setAppLevelPermission", e);
        }
    }

    /**
     * messageType is sent as a decimal string, so 12 becomes "12"; the whole reply object is
     * returned, and a reply that is not a JSON object makes parse throw, which ends in onError.
     */
    public void setMessageLevelPermission(int messageType, boolean permission, final PushNotificationResponseListener<JSONObject> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);
            args.put("messageType", String.valueOf(messageType));
            args.put("permission", getPermissionString(permission));
            call("pushNotification.setMessageLevelPermission", args.toString(), new DAPIResponseHandler<JSONObject>("setMessageLevelPermission", listener) {
                @Override
                public JSONObject parse(String result) throws JSONException {
                    return new JSONObject(result);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call setMessageLevelPermission", e);
        }
    }

    /**
     * The reply data must contain a "permission" object shaped as PushNotificationPermissions
     * expects; a missing key throws inside parse and reaches the listener as onError.
     */
    public void getPermissionList(final PushNotificationResponseListener<PushNotificationPermissions> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("zid", mUserSession.mZid);

            call("pushNotification.getPermissionList", args.toString(), new DAPIResponseHandler<PushNotificationPermissions>("getPermissionList", listener) {
                @Override
                public PushNotificationPermissions parse(String result) throws Exception {
                    if ("null".equals(result) || result == null) {
                        return null;
                    }

                    return new PushNotificationPermissions(new JSONObject(result)
                            .getJSONObject("permission"));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call getPermissionList", e);
        }
    }

    public void get(String messageId, final PushNotificationResponseListener<JSONArray> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("messageId", messageId);
            args.put("zid", mUserSession.mZid);
            call("pushNotification.get", args.toString(), new DAPIResponseHandler<JSONArray>("getMessage", listener) {
                @Override
                public JSONArray parse(String result) throws JSONException {
                    // An empty array "[]" is folded into null as well, so callers cannot tell an
                    // empty list apart from no reply.
                    if ("null".equals(result) || result == null || "[]".equals(result)) {
                        return null;
                    }
                    return new JSONArray(result);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call getMessage", e);
        }
    }

    /**
     * Nothing is parsed; success is signalled as onSuccess(null).
     */
    public void remove(String messageId, final PushNotificationResponseListener<Void> listener) {
        JSONObject args = new JSONObject();
        try {
            args.put("platform", "android");
            args.put("messageId", messageId);
            args.put("zid", mUserSession.mZid);
            call("pushNotification.remove", args.toString(), new DAPIResponseHandler<Void>("removeMessage", listener) {
                @Override
                public Void parse(String result) {
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call removeMessage", e);
        }
    }

    /**
     * Sends a message of the given type from the current user to another zid, returning the raw
     * reply data string. Unlike the other calls, no platform key is sent.
     */
    public void send(int messageType, String toZid, SNID toSnid, JSONObject messageBody, final PushNotificationResponseListener<String> listener) {
        JSONObject args = new JSONObject();
        JSONObject senderJSON = new JSONObject();
        JSONObject receiverJSON = new JSONObject();
        try {
            senderJSON.put("zid", mUserSession.mZid);
            // The sender's network id depends only on whether the session is anonymous; both ids
            // are sent as fixed strings.
            if (mUserSession instanceof AnonUserSession) {
                senderJSON.put("snId", "24");
            } else {
                senderJSON.put("snId", "18");
            }

            receiverJSON.put("zid", toZid);
            receiverJSON.put("snId", toSnid);
            args.put("messageType", String.valueOf(messageType));
            args.put("sender", senderJSON);
            args.put("receiver", receiverJSON);
            // A null messageBody leaves the key out, since JSONObject.put with null removes the
            // mapping.
            args.put("messageBody", messageBody);
            // Logs the full arguments, message body included, at info level.
            Log.i(TAG, "smac args: " + args.toString());
            call("pushNotification.send", args.toString(), new DAPIResponseHandler<String>("sendNotification", listener) {
                @Override
                public String parse(String result) {
                    return result;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to call sendNotification", e);
        }
    }

    /**
     * Shared reply handling for every call: it checks the reply, runs the subclass's parse, and
     * forwards the result or error to the caller's listener, which must not be null.
     */
    abstract class DAPIResponseHandler<T> implements ResponseListener<DAPIResponse> {
        private final PushNotificationResponseListener<T> mListener;
        private final String HANDLER_TAG;
        private final String mMethodName;

        /**
         * HANDLER_TAG adds a fixed suffix to the label; for example "getMessage" gives
         * "getMessageDAPIResponseHandler".
         */
        public DAPIResponseHandler(String method, PushNotificationResponseListener listener) {
            mMethodName = method;
            mListener = listener;
            HANDLER_TAG = mMethodName + "DAPIResponseHandler";
        }

        @Override
        public void onSuccess(int responseCode, Header[] headers, DAPIResponse response) {
            Log.v(HANDLER_TAG, response.toString());
            // Transport success is not enough; the reply's own success flag decides, and a failed
            // reply passes its message to onError.
            if (response.isSuccess()) {
                try {
                    T data = parse(response.getData());
                    mListener.onSuccess(data);
                } catch (final Throwable e) {
                    Log.e(HANDLER_TAG, "Failed to parse result", e);
                    mListener.onError(e.getMessage());
                }
            } else {
                mListener.onError(response.getMsg());
            }
        }

        @Override
        public void onError(int responseCode, String error, DAPIResponse response) {
            // The response may be null on transport errors, so it is logged only when present; the
            // listener receives just the error string.
            if (response != null) {
                Log.v(HANDLER_TAG, response.toString());
            }

            mListener.onError(error);
        }

        /**
         * Turns the reply's data string into the listener's value; any exception thrown here is
         * turned into onError by onSuccess.
         */
        public abstract T parse(String result) throws Exception;
    }
}
