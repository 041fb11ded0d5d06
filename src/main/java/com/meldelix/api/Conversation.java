/*
 * Wraps the conversation endpoints of a remote API behind one shared object. Each public method
 * checks its arguments, puts them into a JSONObject under the PARAM_ keys, and sends that object
 * with one of the method-name constants. Most calls go out at once through executeDapiCall, which
 * looks up the user session for the current static network id. get and editMessage can instead
 * hand the request to the ConversationClient queue, using a listener parked in a static slot. Both
 * paths turn the server reply into callbacks on the caller's SocialResponseListener through a
 * MeldelixConversationResponseListener built with error code 421.
 */
package com.meldelix.api;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.core.util.SocialUtil.SocialResponseListener;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is made, through getSharedInstance. The network id and the queued listener are
 * static, so they are shared by that instance and by any caller of setSnid or setListener.
 */
public class Conversation {

    /**
     * Also used as the log tag by MeldelixConversationResponseListener, so all conversation
     * logging can be filtered under one tag.
     */
    public static final String TAG = Conversation.class.getSimpleName();
    
    /**
     * Each of these constants is the method name handed to executeDapiCall or queue, which pass it
     * on as the request's method.
     */
    public static final String LIST_ALL = "conversation.listAll";
    
    public static final String GET = "conversation.get";
    public static final String CREATE = "conversation.create";
    public static final String JOIN = "conversation.join";
    public static final String LIKE = "conversation.like";
    public static final String UNLIKE = "conversation.unlike";
    public static final String MESSAGE = "conversation.message";
    public static final String HIDE_MESSAGE = "conversation.hideMessage";
    public static final String SHOW_MESSAGE = "conversation.showMessage";
    public static final String EDIT_MESSAGE = "conversation.editMessage";
    public static final String LIKE_MESSAGE = "conversation.likeMessage";
    public static final String UNLIKE_MESSAGE = "conversation.unlikeMessage";
    public static final String SUBSCRIBE = "conversation.subscribe";
    public static final String UNSUBSCRIBE = "conversation.unsubscribe";
    public static final String MESSAGES = "conversation.messages";    
    public static final String MARK_READ = "conversation.markRead";    
    

    
    
    // Conversation parameters
    public static final String PARAM_IDS = "ids";
    /**
     * Key for a single conversation id. Every single-conversation method writes it, overwriting
     * any "id" entry the caller already put in params.
     */
    public static final String PARAM_ID = "id";
    /**
     * PARAM_IMPL_FILTER_TIME and PARAM_TIME hold the same key, "time", so both name one entry in a
     * parameter object: a value put under one replaces a value put under the other.
     */
    public static final String PARAM_IMPL_FILTER_TIME = "time";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_MESSAGE_ID = "messageID";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_META = "meta";
    public static final String PARAM_TIME = "time";
    public static final String PARAM_SUBSCRIBERS = "subs";


    
    // General parameters defined here that can be shared by all requests
    public static final String PARAM_FILTER_PAGE_OFFSET = "offset";
    /**
     * None of the methods here writes these filter keys. A caller adds them to the params object
     * it passes in, and the method then adds its own id keys to that same object before sending.
     */
    public static final String PARAM_FILTER_PAGE_SIZE = "size";
    public static final String PARAM_FILTER_ATTRIBUTES = "attrs";
    public static final String PARAM_FILTER_TIME_SINCE = "since";
    public static final String PARAM_FILTER_TIME_TILL = "till";
    public static final String PARAM_FILTER_PAGE = "page";
    

    /**
     * Set once, by the first getSharedInstance call, and never cleared.
     */
    private static Conversation mConversation;
    /**
     * Defaults to SNID.Anonymous and cannot become null because setSnid ignores null. It is read
     * on every call, so a change applies to the next request. The queued client is only given the
     * new value when queue runs.
     */
    private static SNID mSnId = SNID.Anonymous;
    /**
     * The context from the first getSharedInstance call. It is used for the session lookup and for
     * ConnectionManager init on every immediate request.
     */
    private final Context mContext;
    /**
     * Used only by queue. It is built with the network id current at construction, and queue
     * refreshes that id before each queued request.
     */
    private final ConversationClient mDapiClient;

    /**
     * Single static slot for the listener of the call being queued (a non-immediate get or
     * editMessage); the queued call keeps the listener that was set when it was queued.
     */
    private static SocialResponseListener<JSONObject> mListener = null;

    private Conversation(Context context) {
        mContext = context;
        mDapiClient = new ConversationClient(this, mContext, "https://api.example/", mSnId);
    }

    /**
     * The lock keeps two first calls on different threads from making two instances. Later calls
     * ignore their context argument, so the instance keeps the context it was first built with.
     */
    public static synchronized Conversation getSharedInstance(Context context) {
		if (mConversation == null) {
			mConversation = new Conversation(context);
		}
		return mConversation;
	}

    
    /**
     * A null argument leaves the current id unchanged. The value is static and applies to every
     * later request from the shared instance.
     */
    public static void setSnid(SNID snId) {
        if(snId != null) {
            mSnId = snId;
        }
    }
    
    public static SNID getSnid() {
        return mSnId;
    }
    
    /**
     * The stored listener is read only when queue wraps it into a response listener. It must
     * therefore be set before queue runs; get and editMessage do this themselves just before
     * queueing.
     */
    public static void setListener(SocialResponseListener<JSONObject> listener) {
        mListener = listener;
    }
 
    /**
     * Sends one request right away, outside the client queue. If no session exists for snid, an
     * InvalidParameterException is thrown; the public methods catch only JSONException, so it
     * reaches their caller instead of the listener. The request carries the session's app id,
     * token and user along with the params serialized to a string.
     */
    private void executeDapiCall(SNID snid, String method, JSONObject params, ResponseListener<DAPIResponse> listener) {
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);
        
        if(session == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snid);
        }
        
        // Logs the full parameter object at debug level, including any message text or meta the
        // caller passed.
        Log.d(TAG, params.toString());
        Log.d(TAG, method);
        
        // Build the DAPI request for the given method and send it right away
        DAPIRequest request = new DAPIRequest("https://api.example/", method, params.toString(), session.mAppId, snid, session.getDapiToken(), session.getDapiUser(), listener);
        // init runs with the stored context before every request, so the connection manager has a
        // context before executeRequest is reached.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }
    
    /**
     * Queued path. The client is first given the current mSnId and a new response listener
     * wrapping whatever mListener holds now, and only then is the request queued, so the queued
     * call picks up those values. Any exception here is printed to the stack trace and no listener
     * is told about it.
     */
    protected void queue(String method, JSONObject params) {
         
        try {
            mDapiClient.setSocialNetworkId(mSnId);
            mDapiClient.setNonImmediateResponseListener(new MeldelixConversationResponseListener(this, mListener, 421));
            mDapiClient.queue(method, params.toString()); 
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    // Get conversations by id
    public void get(JSONArray ids, JSONObject params, boolean listImmediately, SocialResponseListener<JSONObject> listener) {
        
        // Both checks run before params is touched, so a rejected call leaves the caller's object
        // unchanged.
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }
        
        if(ids == null) {
            throw new InvalidParameterException("get - Must specify the list of ConversationIds being accessed");
        }
        
        try {
            
            // A null params is replaced with an empty object. Otherwise the caller's own object is
            // changed in place and still holds the "ids" entry after the call returns.
            if(params == null) {
                params = new JSONObject();
            }
            
            // The whole array goes under "ids". For example, ids ["a","b"] with null params sends
            // {"ids":["a","b"]}.
            params.put(PARAM_IDS, ids);

            // When false, the listener goes into the static slot and the request goes to the
            // client queue. When true, the request is sent at once with the listener wrapped
            // directly, and the static slot is left untouched.
            if(!listImmediately) {
                
                Conversation.setListener(listener);
                queue(GET, params);
                
            } else {
                
                executeDapiCall(mSnId, GET, params, new MeldelixConversationResponseListener(this, listener, 421));
            }
            
        } catch (JSONException e) {
            
            // A JSONException is reported to the listener with code 429 instead of being thrown.
            // Failures in the reply arrive through the wrapper with code 421.
            Log.e(TAG, "Unable to create getList request", e);
            listener.onError(429, e.getMessage());
            
        }
    }

    // Create a conversation 
    public void create(JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }
                
        // No required field is checked, so a null params sends an empty object. Because nothing is
        // put into params, this method has no JSONException handling.
        if(params == null) {
            params = new JSONObject();
        }
                        
        // The trailing braces make an anonymous subclass with no overrides, so it behaves exactly
        // like the plain wrapper used in get.
        executeDapiCall(mSnId, CREATE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
    }


    
    
    // Join a conversation 
    public void join(String id, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        // TextUtils.isEmpty rejects both null and "" as the conversation id.
        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("unlike - Must specify the ConversationId being liked");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            // The caller's "id" entry, if any, is overwritten by the id argument.
            params.put(PARAM_ID, id);

            executeDapiCall(mSnId, JOIN, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create like request", e);
            listener.onError(429, e.getMessage());
        }
    }

    
    // Like a conversation 
    public void like(String id, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        // Same checks and the same {"id": ...} shape as join and unlike; only the method name
        // differs.
        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("like - Must specify the ConversationId being liked");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);

            executeDapiCall(mSnId, LIKE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create like request", e);
            listener.onError(429, e.getMessage());
        }
    }

    // Un-like a conversation 
    public void unlike(String id, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("unlike - Must specify the ConversationId being liked");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);

            executeDapiCall(mSnId, UNLIKE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create unlike request", e);
            listener.onError(429, e.getMessage());
        }
    }

    // Send a message to a conversation 
    public void message(String id, String message, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being messaged on");
        }

        // Empty message text is rejected just like an empty id. The text is sent under "text", not
        // under PARAM_MESSAGE.
        if(TextUtils.isEmpty(message)) {
            throw new InvalidParameterException("text - Must specify the text for the message");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);
            // For example, id "c1" and message "hi" with null params send {"id":"c1","text":"hi"}.
            params.put(PARAM_TEXT, message);

            executeDapiCall(mSnId, MESSAGE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create message request", e);
            listener.onError(429, e.getMessage());
        }
    }

    // Hide a message on conversation 
    public void hideMessage(String id, String messageId, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being messaged on");
        }
        
        // The message id is sent under "messageID". hideMessage and showMessage send the same
        // parameter shape and differ only in the method name.
        if(TextUtils.isEmpty(messageId)) {
            throw new InvalidParameterException("messageId - Must specify the messageId of the message being edited");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);
            params.put(PARAM_MESSAGE_ID, messageId);
            
            executeDapiCall(mSnId, HIDE_MESSAGE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create message request", e);
            listener.onError(429, e.getMessage());
        }
    }

    // Show a message on conversation 
    public void showMessage(String id, String messageId, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }
    
        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being messaged on");
        }
        
        if(TextUtils.isEmpty(messageId)) {
            throw new InvalidParameterException("messageId - Must specify the messageId of the message being edited");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);
            // Both keys overwrite any entries of the same name already in the caller's params.
            params.put(PARAM_MESSAGE_ID, messageId);

            executeDapiCall(mSnId, SHOW_MESSAGE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create message request", e);
            listener.onError(429, e.getMessage());
        }
    }
    
    // Edit a message on a conversation 
    public void editMessage(String id, String messageId, JSONObject meta, JSONObject params, boolean listenImmediately, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("message - Must specify the ConversationId to which the message being edited belongs");
        }
        
        if(TextUtils.isEmpty(messageId)) {
            throw new InvalidParameterException("messageId - Must specify the messageId of the message being edited");
        }

        // meta must be non-null but may be an empty object. It is stored as a nested object, not
        // as a string.
        if(meta == null) {
            throw new InvalidParameterException("meta - Must specify the meta for the message being edited");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }

            params.put(PARAM_ID, id);
            params.put(PARAM_MESSAGE_ID, messageId);
            // For example, id "c1", messageId "m9" and meta {"k":1} send
            // {"id":"c1","messageID":"m9","meta":{"k":1}} plus any keys the caller added.
            params.put(PARAM_META, meta);

            // Same split as in get. A non-immediate edit replaces whatever listener an earlier
            // queued get or edit left in the static slot.
            if(!listenImmediately) {
                
                Conversation.setListener(listener);
                queue(EDIT_MESSAGE, params);
                
            } else {
                
                executeDapiCall(mSnId, EDIT_MESSAGE, params, new MeldelixConversationResponseListener(this, listener, 421));
            }
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create message request", e);
            listener.onError(429, e.getMessage());
        }
    }

    
    // Like a message on a conversation 
    public void likeMessage(String id, String messageId, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("message - Must specify the ConversationId to which the message being liked belongs");
        }
        
        if(TextUtils.isEmpty(messageId)) {
            throw new InvalidParameterException("messageId - Must specify the messageId of the message being liked");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);
            // likeMessage and unlikeMessage build the same id and messageID pair and differ only
            // in the method name.
            params.put(PARAM_MESSAGE_ID, messageId);

            executeDapiCall(mSnId, LIKE_MESSAGE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create message request", e);
            listener.onError(429, e.getMessage());
        }
    }

    
    // Un-like a message on a conversation 
    public void unlikeMessage(String id, String messageId, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("message - Must specify the ConversationId to which the message being unliked belongs");
        }
        
        if(TextUtils.isEmpty(messageId)) {
            throw new InvalidParameterException("messageId - Must specify the messageId of the message being unliked");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);
            params.put(PARAM_MESSAGE_ID, messageId);

            executeDapiCall(mSnId, UNLIKE_MESSAGE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create message request", e);
            listener.onError(429, e.getMessage());
        }
    }

    // Subscribe to a conversation 
    public void subscribe(String id, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }
    
        // subscribe, unsubscribe and markRead each send only the conversation id plus any caller
        // keys; a JSONException goes to the listener with code 429.
        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being subscribed to");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);

            executeDapiCall(mSnId, SUBSCRIBE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create subscribe request", e);
            listener.onError(429, e.getMessage());
        }
    }

    
    // Unsubscribe from a conversation 
    public void unsubscribe(String id, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }
    
        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being unsubscribed from");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);

            executeDapiCall(mSnId, UNSUBSCRIBE, params, new MeldelixConversationResponseListener(this, listener, 421) {});
            
            
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create unsubscribe request", e);
            listener.onError(429, e.getMessage());
        }
    }

    // mark conversation as read 
    public void markRead(String id, JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }
    
        if(TextUtils.isEmpty(id)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being marked read");
        }
        
        try {
            
            if(params == null) {
                params = new JSONObject();
            }
            
            params.put(PARAM_ID, id);

            executeDapiCall(mSnId, MARK_READ, params, new MeldelixConversationResponseListener(this, listener, 421) {});
                       
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create unsubscribe request", e);
            listener.onError(429, e.getMessage());
        }
    }
    

    // List all conversations 
    public void listAll(JSONObject params, SocialResponseListener<JSONObject> listener) {
        
        if(listener == null) {
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        // No id is required here, so any paging or time filter comes only from keys the caller put
        // in params.
        if(params == null) {
            params = new JSONObject();
        }
                        
        executeDapiCall(mSnId, LIST_ALL, params, new MeldelixConversationResponseListener(this, listener, 421) {});
    }
}
