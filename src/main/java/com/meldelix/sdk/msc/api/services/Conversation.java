package com.meldelix.sdk.msc.api.services;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to Conversation services.
 */
public class Conversation {
    /**
     * The tag follows the simple class name, so renaming the class changes the log tag.
     */
    public final static String TAG = Conversation.class.getSimpleName();

    public static final String METHOD_GET = "conversation.get";
    public final static String METHOD_CREATE = "conversation.create";
    public final static String METHOD_JOIN = "conversation.join";
    public final static String METHOD_LIKE = "conversation.like";
    public final static String METHOD_UNLIKE = "conversation.unlike";
    public final static String METHOD_MESSAGE = "conversation.message";
    public final static String METHOD_HIDE_MESSAGE = "conversation.hideMessage";
    public final static String METHOD_SHOW_MESSAGE = "conversation.showMessage";
    public final static String METHOD_EDIT_MESSAGE = "conversation.editMessage";
    public final static String METHOD_LIKE_MESSAGE = "conversation.likeMessage";
    public final static String METHOD_UNLIKE_MESSAGE = "conversation.unlikeMessage";
    public final static String METHOD_SUBSCRIBE = "conversation.subscribe";
    public final static String METHOD_UNSUBSCRIBE = "conversation.unsubscribe";
    public final static String METHOD_MARK_READ = "conversation.markRead";
    public final static String METHOD_LIST_ALL = "conversation.listAll";
    public static final String METHOD_MESSAGES = "conversation.messages";


    /**
     * The Conversation ID in string
     */
    public final static String PARAM_ID = "id";

    /**
     * Conversation ids, added to the payload of Conversation#get.
     */
    public static final String PARAM_IDS = "ids";

    /**
     * Optional list of attributes to return.
     */
    public static final String PARAM_FILTER_ATTRIBUTES = "attrs";

    /**
     * Key name for the lower time bound in a filter object.
     */
    public static final String PARAM_FILTER_TIME_SINCE = "since";

    /**
     * Key name for the upper time bound in a filter object.
     */
    public static final String PARAM_FILTER_TIME_TILL = "till";

    /**
     * Key name for the paging object in a filter.
     */
    public static final String PARAM_FILTER_PAGE = "page";

    /**
     * Key name for the page size inside a paging filter.
     */
    public static final String PARAM_FILTER_PAGE_SIZE = "size";

    /**
     * Key name for the page offset inside a paging filter.
     */
    public static final String PARAM_FILTER_PAGE_OFFSET = "offset";

    /**
     * Key name for a time filter.
     */
    public static final String PARAM_IMPL_FILTER_TIME = "time";

    /**
     * Message parameter.
     */
    public static final String PARAM_MESSAGE = "message";

    /**
     * messageID param used in:  Conversation#hideMessage, Conversation#showMessage,
     * Conversation#editMessage, Conversation#likeMessage, Conversation#unlikeMessage
     */
    public static final String PARAM_MESSAGE_ID = "messageID";

    /**
     * Meta data parameter passed down for the message in Conversation#editMessage
     */
    public static final String PARAM_META = "meta";

    /**
     * Text field passed to Conversation#message
     */
    public static final String PARAM_TEXT = "text";

    /**
     * Optional list of subscribers parameter
     */
    public static final String PARAM_SUBSCRIBERS = "subs";

    /**
     * Optional time field
     */
    public static final String PARAM_TIME = "time";

    /**
     * Max Size constraint on a message string.
     */
    private final static int MAX_MESSAGE_LENGTH = 512;

    /**
     * Fetches conversations by id. A null listener or a null id array throws
     * InvalidParameterException before any session lookup. A missing WithFriends session throws
     * IllegalStateException.
     */
    public static MscApiCall get(final JSONArray conversationIds,
                                 JSONObject filters,
                                 boolean shouldReturnPreviousMessages,
                                 final MscResponseListener<JSONObject> listener) {
        // The listener check comes first so the call fails fast without touching the session
        // manager.
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("get - Need a listener to callback");
        }

        if (conversationIds == null) {
            throw new InvalidParameterException("get - Must specify the list of ConversationIds being accessed");
        }

        // This may be null if the filters could not be assembled, and in that case nothing runs
        // and null is returned.
        MscApiCall apiCall = constructGetConversationCall(conversationIds, filters, shouldReturnPreviousMessages);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Constructs the conversation.get call.
     *
     * @param conversationIds
     * @param filters
     * @param shouldReturnPreviousMessages
     * @return
     */
    private static MscApiCall constructGetConversationCall(JSONArray conversationIds,
                                                           JSONObject filters,
                                                           boolean shouldReturnPreviousMessages) {
        // The session is looked up before the payload is built, so a missing session throws even
        // for valid input.
        MscSession session = getWfUserSession();
        MscApiCall apiCall;

        try {
            // Attach format parameters
            if (filters == null) {
                // A fresh object is used when none is given. Otherwise the caller's filters object
                // is changed in place by the put below.
                filters = new JSONObject();
            }

            // An empty array is sent if no ids are given.
            filters.put(Conversation.PARAM_IDS, conversationIds == null ? new JSONArray() : conversationIds);

            // The flag is passed to MscApiCall, which decides how previous messages are returned.
            apiCall = new MscApiCall(METHOD_GET, filters, session, shouldReturnPreviousMessages);
        } catch (JSONException e) {
            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + METHOD_GET + "' call: " + e.toString());
            apiCall = null;
        }

        return apiCall;
    }

    /**
     * @param properties
     * @param listener
     * @return MscApiCall reference performed
     */
    public static MscApiCall create(JSONObject properties,
                                    final MscResponseListener<JSONObject> listener) {
        // Unlike the other calls, create does not validate any conversation id, because there is
        // none yet.
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("create - Need a listener to callback");
        }

        MscSession session = getWfUserSession();
        // Null properties become an empty payload, so the request still carries a JSON body.
        if (properties == null) {
            properties = new JSONObject();
        }

        // The call is built directly here, with no JSON step that could fail, so the returned call
        // is not null.
        MscApiCall apiCall = new MscApiCall(METHOD_CREATE, properties, session);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Constructs the MscApiCall using the specified method name, conversationId, properties, and whether to include previous Messages.
     *
     * @param methodName
     * @param conversationId
     * @param properties
     * @return
     */
    private static MscApiCall constructConversationCall(final String methodName,
                                                        final String conversationId,
                                                        JSONObject properties,
                                                        boolean shouldReturnPreviousMessages) {
        // The id is validated before the session lookup, so an empty id reports
        // InvalidParameterException even when no session exists.
        validateConversationId(conversationId);
        MscSession session = getWfUserSession();
        MscApiCall apiCall;

        try {
            // Attach arguments.
            if (properties == null) {
                properties = new JSONObject();
            }

            // The id is written after the caller's properties, so it overrides any "id" key the
            // caller set.
            properties.put(PARAM_ID, conversationId);
            apiCall = new MscApiCall(methodName, properties, session, shouldReturnPreviousMessages);

        } catch (JSONException e) {
            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + methodName + "' call: " + e.toString());
            apiCall = null;
        }

        return apiCall;
    }

    /**
     * Constructs the MscApiCall with specified method name, text, conversationId, and properties.
     *
     * @param methodName
     * @param text
     * @param conversationId
     * @param properties
     * @return MscApiCall
     */
    private static MscApiCall constructMessageCall(final String methodName,
                                                   final String text,
                                                   final String conversationId,
                                                   JSONObject properties,
                                                   boolean shouldReturnPreviousMessages) {
        // Only the conversation id is validated here, so the text is sent as given, null included.
        validateConversationId(conversationId);
        MscSession session = getWfUserSession();
        MscApiCall apiCall;

        try {
            if (properties == null) {
                properties = new JSONObject();
            }

            // The id and text are written last, so they override matching keys in the caller's
            // properties.
            properties.put(PARAM_ID, conversationId);
            properties.put(PARAM_TEXT, text);
            apiCall = new MscApiCall(methodName, properties, session, shouldReturnPreviousMessages);

        } catch (JSONException e) {
            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + methodName + "' call: " + e.toString());
            apiCall = null;
        }

        return apiCall;
    }

    /**
     * Constructs the MscApiCall with specified method name, conversationId, messageId, and properties.
     *
     * @param methodName
     * @param conversationId
     * @param messageId
     * @param properties
     * @return
     */
    private static MscApiCall constructMessageIdCall(final String methodName,
                                                     final String conversationId,
                                                     final String messageId,
                                                     JSONObject properties,
                                                     boolean shouldReturnPreviousMessages) {
        // Both ids must be non-empty, and they are checked in this order, so an empty conversation
        // id is reported first.
        validateConversationId(conversationId);
        validateMessageId(messageId);

        MscSession session = getWfUserSession();
        MscApiCall apiCall;

        try {
            // Attach arguments.
            if (properties == null) {
                properties = new JSONObject();
            }

            // The id and messageID are written last, so they override the same keys in the
            // caller's properties.
            properties.put(PARAM_ID, conversationId);
            properties.put(PARAM_MESSAGE_ID, messageId);
            apiCall = new MscApiCall(methodName, properties, session, shouldReturnPreviousMessages);

        } catch (JSONException e) {
            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + methodName + "' call: " + e.toString());
            apiCall = null;
        }

        return apiCall;
    }

    /**
     * Helper method that generates a MscApiCall with specified method name, conversationId, messageId, meta data and
     * properties
     *
     * @param methodName
     * @param conversationId
     * @param messageId
     * @param metadata
     * @param properties
     * @param shouldReturnPreviousMessages
     * @return
     */
    private static MscApiCall constructMessageMetaDataCall(final String methodName,
                                                           final String conversationId,
                                                           final String messageId,
                                                           final JSONObject metadata,
                                                           JSONObject properties,
                                                           final boolean shouldReturnPreviousMessages) {
        // Both ids are validated before the session lookup, in this order.
        validateConversationId(conversationId);
        validateMessageId(messageId);

        MscSession session = getWfUserSession();
        MscApiCall apiCall;

        try {
            if (properties == null) {
                properties = new JSONObject();
            }

            properties.put(PARAM_ID, conversationId);
            properties.put(PARAM_MESSAGE_ID, messageId);
            // The metadata object is stored by reference under "meta"; editMessage has already
            // rejected null.
            properties.put(PARAM_META, metadata);
            apiCall = new MscApiCall(methodName, properties, session, shouldReturnPreviousMessages);

        } catch (JSONException e) {
            // Report the JSON exception and return a null call.
            Meldelix.log(Log.ERROR, TAG, "JSON exception assembling '" + methodName + "' call: " + e.toString());
            apiCall = null;
        }

        return apiCall;
    }

    /**
     * Join an existing Conversation by ID.
     *
     * @param conversationId ID of the conversation to join.
     * @param properties
     * @return MscApiCall
     */
    public static MscApiCall join(final String conversationId,
                                  JSONObject properties,
                                  final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("join - Need a listener to callback");
        }

        // join, like, unlike, subscribe, unsubscribe and markRead all share this builder and ask
        // for previous messages to be returned.
        MscApiCall apiCall = constructConversationCall(METHOD_JOIN, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * @param conversationId
     * @param properties
     * @param listener
     * @return MscApiCall
     */
    public static MscApiCall like(final String conversationId,
                                  JSONObject properties,
                                  final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("like - Need a listener to callback");
        }

        MscApiCall apiCall = constructConversationCall(METHOD_LIKE, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * @param conversationId
     * @param properties
     * @param listener
     * @return MscApiCall
     */
    public static MscApiCall unlike(final String conversationId,
                                    JSONObject properties,
                                    final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("unlike - Need a listener to callback");
        }

        MscApiCall apiCall = constructConversationCall(METHOD_UNLIKE, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * @param text
     * @param conversationId
     * @param properties
     * @param listener
     * @return MscApiCall
     */
    public static MscApiCall message(final String text,
                                     final String conversationId,
                                     JSONObject properties,
                                     final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("message - Need a listener to callback");
        }

        // Throws exception on invalid conversation or message text
        validateConversationId(conversationId);
        validateMessageText(text);

        // The call asks for previous messages to be returned.
        MscApiCall apiCall = constructMessageCall(METHOD_MESSAGE, text, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Helper function that validates the message text. Throws an exception if message is invalid
     *
     * @param message
     */
    private static void validateMessageText(String message) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(message)) {
            throw new InvalidParameterException("text - The text in the message is empty or null");
        }
    }

    /**
     * Executes the API Request for the server response
     *
     * @param listener
     * @param apiCall
     */
    private static void executeApiCallForResponse(final MscResponseListener<JSONObject> listener, MscApiCall apiCall) {
        // A null call means assembly failed and was logged, so nothing runs and the listener is
        // never invoked.
        if (apiCall != null) {
            apiCall.execute(listener);
        }
    }

    /**
     * @param conversationId
     * @param messageId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall hideMessage(final String conversationId,
                                         final String messageId,
                                         JSONObject properties,
                                         final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("hideMessage - Need a listener to callback");
        }

        // hideMessage, showMessage, likeMessage and unlikeMessage share this builder and ask for
        // previous messages.
        MscApiCall apiCall = constructMessageIdCall(METHOD_HIDE_MESSAGE, conversationId, messageId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Helper method that validates the messageId, if the string is null, or empty it throws the InvalidParameterException
     *
     * @param messageId
     */
    private static void validateMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            throw new InvalidParameterException("messageId - Must specify the messageId of the message");
        }
    }

    /**
     * This throws an exception if a conversationId is not specified
     *
     * @param conversationId
     */
    private static void validateConversationId(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            throw new InvalidParameterException("conversationId - Must specify the ConversationId being used");
        }
    }

    /**
     * Calls showMessage api in the WF server for a message.
     *
     * @param conversationId
     * @param messageId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall showMessage(final String conversationId,
                                         final String messageId,
                                         JSONObject properties,
                                         final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("showMessage - Need a listener to callback");
        }

        MscApiCall apiCall = constructMessageIdCall(METHOD_SHOW_MESSAGE, conversationId, messageId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Calls editMessage method on the server and will pass down the meta data to the editMessage
     *
     * @param conversationId
     * @param messageId
     * @param metadata
     * @param properties
     * @param shouldReturnPreviousMessages
     * @param listener
     * @return
     */
    public static MscApiCall editMessage(final String conversationId,
                                         final String messageId,
                                         final JSONObject metadata,
                                         final JSONObject properties,
                                         final boolean shouldReturnPreviousMessages,
                                         final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("editMessage - Need a listener to callback");
        }

        // The metadata is required. The check sits before id validation, so a null meta is
        // reported first.
        if (metadata == null) {
            throw new InvalidParameterException("meta - Must specify the meta for the message being edited");
        }

        // The shouldReturnPreviousMessages argument is not forwarded; this call always passes
        // false.
        MscApiCall apiCall = constructMessageMetaDataCall(METHOD_EDIT_MESSAGE, conversationId, messageId, metadata,
                properties, false);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Calls likeMessage api in the WF server for a message.
     *
     * @param conversationId
     * @param messageId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall likeMessage(final String conversationId,
                                         final String messageId,
                                         JSONObject properties,
                                         final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("likeMessage - Need a listener to callback");
        }

        MscApiCall apiCall = constructMessageIdCall(METHOD_LIKE_MESSAGE, conversationId, messageId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Calls unlikeMessage api in the WF server for a message.
     *
     * @param conversationId
     * @param messageId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall unlikeMessage(final String conversationId,
                                           final String messageId,
                                           JSONObject properties,
                                           final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("unlikeMessage - Need a listener to callback");
        }

        MscApiCall apiCall = constructMessageIdCall(METHOD_UNLIKE_MESSAGE, conversationId, messageId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Calls subscribe api in the WF server for a conversationId.
     *
     * @param conversationId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall subscribe(final String conversationId,
                                       JSONObject properties,
                                       final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("subscribe - Need a listener to callback");
        }

        MscApiCall apiCall = constructConversationCall(METHOD_SUBSCRIBE, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Calls unsubscribe api in the WF server for a conversationId.
     *
     * @param conversationId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall unsubscribe(final String conversationId,
                                         JSONObject properties,
                                         final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("unsubscribe - Need a listener to callback");
        }

        MscApiCall apiCall = constructConversationCall(METHOD_UNSUBSCRIBE, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Calls markRead api in the WF server for a conversationId.
     *
     * @param conversationId
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall markRead(final String conversationId,
                                      JSONObject properties,
                                      final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("markRead - Need a listener to callback");
        }

        MscApiCall apiCall = constructConversationCall(METHOD_MARK_READ, conversationId, properties, true);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * @param properties
     * @param listener
     * @return
     */
    public static MscApiCall listAll(JSONObject properties,
                                     final MscResponseListener<JSONObject> listener) {
        if (listener == null) {
            // Caller is not terminating the call properly.
            throw new InvalidParameterException("listAll - Need a listener to callback");
        }

        // Like create, listAll takes no conversation id and sends an empty payload when properties
        // are null.
        MscSession session = getWfUserSession();
        if (properties == null) {
            properties = new JSONObject();
        }

        // The call is built directly here, with no JSON step that could fail, so the returned call
        // is not null.
        MscApiCall apiCall = new MscApiCall(METHOD_LIST_ALL, properties, session);
        executeApiCallForResponse(listener, apiCall);

        return apiCall;
    }

    /**
     * Retrieves a user session for the WithFriends network.
     *
     * @return
     */
    private static MscSession getWfUserSession() {
        // 104 selects the WithFriends user session.
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);

        // A session that is on another network is rejected the same as a missing one.
        if (session == null || !session.isWithFriendsNetwork()) {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession " +
                    "is not on the WithFriends network");
        }

        return session;
    }
}
