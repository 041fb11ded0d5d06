package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplicationImpl;
import com.meldelix.sdk.msc.api.MscMeldelixError;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the Email service to send emails within games and associate emails to a user.
 */
public class Email extends UserService {

    static final String LOG_TAG = Email.class.getSimpleName();

    private static final String PARAM_GAMEID = "game_id";
    private static final String PARAM_USER_EMAIL = "userEmail";
    private static final String PARAM_STATUS = "status";

    private static final String PARAM_ZID = "zid";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_EMAIL_ADD = "email.addContact";
    private static final String PARAM_EMAIL_GET = "email.getContact";
    private static final String PARAM_EMAIL_REMOVE = "email.removeContact";

    private static final String PARAM_SNID = "snid";
    private static final String PARAM_VARS = "vars";
    private static final String PARAM_SENDER = "sender";
    private static final String PARAM_RECEIVER = "receiver";
    private static final String PARAM_MESSAGE_BODY = "messageBody";
    private static final String PARAM_MESSAGE_TYPE = "messageType";
    private static final String PARAM_EMAIL_SEND = "email.send";

    /**
     * Associate an email address with a Meldelix id.
     * @param zId Zyngaid.
     * @param gameId Game id used on EmailServer for this Zyngaid.
     * @param email Email address associated to this Zyngaid.
     * @param callback Response from EmailServer.
     * @return MscApiCall instance if the call was made, null if it could not be assembled.
     */
    public static MscApiCall addContact(String zId, String gameId, String email, MscResponseListener<Boolean> callback) {
        // Empty and null emails are rejected before anything is built, so the later null check on
        // email always passes.
        if (email == null || email.length() < 1) {
            throw new InvalidParameterException("Invalid email");
        }
        if (callback == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        MscApiCall call = null;
        // Final copy so the anonymous listener below can reach the caller's callback.
        final MscResponseListener<Boolean> callbackHolder = callback;

        JSONObject emailParams = new JSONObject();

        try {
            // A null zid is still put; JSONObject.put with null removes the key, so the request
            // then carries no zid.
            emailParams.put(PARAM_ZID, zId);

            if (email != null && email.length() > 0) {
                emailParams.put(PARAM_EMAIL, email);
            }
            // gameId is optional; null or empty leaves it out of the request.
            if (gameId != null && gameId.length() > 0) {
                emailParams.put(PARAM_GAMEID, gameId);
            }
            // Throws IllegalStateException when there is no WithFriends session; that is not
            // caught here.
            call = new MscApiCall(PARAM_EMAIL_ADD, emailParams, getWfUserSession());
            call.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                    // A missing or unparsable boolean defaults to false; any parse error goes to
                    // onError rather than onSuccess.
                    BooleanResponseParser parser = new BooleanResponseParser(false);
                    MscTaskResult<Boolean> addContactResult = parser.getResult(LOG_TAG, PARAM_EMAIL_ADD, result);
                    if (addContactResult.getError() == null) {
                        callbackHolder.onSuccess(addContactResult);
                    } else {
                        callbackHolder.onError(addContactResult.getError());
                    }
                }

                @Override
                public void onError(MscMeldelixError error) {
                    callbackHolder.onError(error);
                }
            });
        } catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + PARAM_EMAIL_ADD + "' call: " + e.toString());
        }

        return call;
    }

    /**
     * Get the email associated to a Zyngaid.
     * @param zid Zyngaid.
     * @param callback Response from EmailServer.
     * @return UserEmail instance with the email and the status or null in case of an issue.
     */
    public static UserEmail getContact(String zid, MscResponseListener<JSONObject> callback) {
        // Blocks for the result and also notifies the callback; null is returned on a JSON error
        // or a failed call.
        UserEmail emailContact = null;

        if (callback == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        try {
            JSONObject emailContactParams = new JSONObject();

            // Without a zid the request is sent with empty params.
            if (zid != null && zid.length() > 0) {
                emailContactParams.put(PARAM_ZID, zid);
            }

            MscApiCall methodExecution = new MscApiCall(PARAM_EMAIL_GET, emailContactParams, getWfUserSession());

            // The callback gets the raw JSON, while the return value is the parsed UserEmail.
            emailContact = parseUserEmail(methodExecution.executeWithResult(callback));
        } catch (JSONException jsonEx) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + PARAM_EMAIL_GET + "' call: " + jsonEx.toString());
        }

        return emailContact;
    }

    /**
     * Disassociate an email address with it's associated Zyngaid.
     * @param email Email address.
     * @param callback Response from EmailServer.
     * @return MscApiCall instance if the call was made, null if it could not be assembled.
     */
    public static MscApiCall removeContact(String email, MscResponseListener<Boolean> callback) {

        // Removal is keyed by email alone, so the same address is required even though no zid is
        // sent.
        if (email == null || email.length() < 1) {
            throw new InvalidParameterException("Invalid email");
        }
        if (callback == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }
        MscApiCall call = null;
        final MscResponseListener<Boolean> callbackHolder = callback;

        try {
            JSONObject emailParams = new JSONObject();
            emailParams.put(PARAM_EMAIL, email);

            call = new MscApiCall(PARAM_EMAIL_REMOVE, emailParams, getWfUserSession());
            call.execute(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                    BooleanResponseParser parser = new BooleanResponseParser(false);
                    MscTaskResult<Boolean> removeContactResult = parser.getResult(LOG_TAG, PARAM_EMAIL_REMOVE, result);
                    if (removeContactResult.getError() == null) {
                        callbackHolder.onSuccess(removeContactResult);
                    } else {
                        callbackHolder.onError(removeContactResult.getError());
                    }
                }

                @Override
                public void onError(MscMeldelixError error) {
                    callbackHolder.onError(error);
                }
            });
        } catch (JSONException e) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + PARAM_EMAIL_REMOVE + "' call: " + e.toString());
        }
        return call;
    }

    /**
     * This will send an email of the given message type to the receiver.
     * @param senderSnId Network type of sender.
     * @param senderUserId Id of sender. This is an optional field.
     * @param messageType Name of the email to send.
     * @param messageVars Vars used during the rendering, may be null.
     * @param receiverSnId Network type of the receiver.
     * @param receiverUserId Id of the receiver.
     * @param callback Response from EmailServer.
     * @return the "data" string of the response, null in case of an issue.
     */
    public static String sendEmail(SNID senderSnId, String senderUserId, String messageType, JSONObject messageVars, SNID receiverSnId, String receiverUserId, MscResponseListener<String> callback) {
        // Receiver id, receiver network and message type are required; sender and vars are
        // optional.
        if (receiverUserId == null || receiverUserId.length() < 1) {
            throw new InvalidParameterException("Invalid receiver zid");
        }
        if (receiverSnId == null) {
            throw new InvalidParameterException("Invalid receiver snid");
        }
        if (messageType == null || messageType.length() < 1) {
            throw new InvalidParameterException("Invalid message type");
        }
        if (callback == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        try {
            JSONObject sendEmailParams = new JSONObject();
            JSONObject receiver = new JSONObject();
            receiver.put(PARAM_ZID, receiverUserId);
            receiver.put(PARAM_SNID, receiverSnId.getStringValue());
            sendEmailParams.put(PARAM_RECEIVER, receiver);

            // The sender is sent only when both its id and network are known; otherwise the
            // request has no sender block.
            if (senderUserId != null && senderUserId.length() > 0 && senderSnId != null) {
                JSONObject sender = new JSONObject();
                sender.put(PARAM_ZID, senderUserId);
                // The sender network is sent as getId() while the receiver uses getStringValue(),
                // so the two blocks carry the network in different forms.
                sender.put(PARAM_SNID, senderSnId.getId());
                sendEmailParams.put(PARAM_SENDER, sender);
            }
            if (messageVars != null) {
                JSONObject messageBody = new JSONObject();
                messageBody.put(PARAM_VARS, messageVars);
                sendEmailParams.put(PARAM_MESSAGE_BODY, messageBody);
            }
            sendEmailParams.put(PARAM_MESSAGE_TYPE, messageType);

            final MscResponseListener<String> callbackHolder = callback;

            MscApiCall methodExecution = new MscApiCall(PARAM_EMAIL_SEND, sendEmailParams, getWfUserSession());
            MscTaskResult<String> sendEmailResponse = null;
            // Since we are expecting a string and MscResponse parser only parses json objects
            // we need to first call the MscApiCall to ensure it worked correctly and parse the result manually
            MscTaskResult<JSONObject> serverResult = methodExecution.executeWithResult(new MscResponseListener<JSONObject>() {
                @Override
                public void onSuccess(MscTaskResult<JSONObject> result) {
                    // The callback gets the whole response JSON as text, not just the "data" field
                    // the method returns.
                    MscTaskResult<String> successfulStringResult = new MscTaskResult<>(result.getResult().toString(), result.getError());
                    callbackHolder.onSuccess(successfulStringResult);
                }

                @Override
                public void onError(MscMeldelixError error) {
                  callbackHolder.onError(error);
                }
            });

            // Runs after the blocking call; when serverResult has an error nothing is parsed and
            // null is returned.
            JSONObject result = MscResponseParser.verifyResult(serverResult, LOG_TAG, PARAM_EMAIL_SEND);
            // If the result is not an error we should parse it
            if (serverResult.getError() == null) {
                // getString throws when "data" is absent; that is caught below and null is
                // returned.
                String data = result.getString("data");
                sendEmailResponse = new MscTaskResult<>(data, serverResult.getError());
                return sendEmailResponse.getResult();
            }

        } catch (JSONException jsonEx) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + PARAM_EMAIL_SEND + "' call: " + jsonEx.toString());
        }

        return null;
    }

    private static MscSession getWfUserSession() {
        MscSession session = MscMeldelixApplicationImpl.INSTANCE.getSessionManager().getSession(104);
        if (session != null && session.isWithFriendsNetwork()) {
            return session;
        } else {
            throw new IllegalStateException("Unable to complete Meldelix 'account' operation, current user MscSession is not on the WithFriends network");
        }
    }

    /**
     * Returns null on an error result, a null result, or a response missing data or userEmail.
     */
    private static UserEmail parseUserEmail(MscTaskResult<JSONObject> result) {
        UserEmail emailContact = null;

        try {
            if (result != null && result.getError() == null) {
                JSONObject verifiedResult = MscResponseParser.verifyResult(result, LOG_TAG, PARAM_EMAIL_GET);
                JSONObject emailInfo = verifiedResult.getJSONObject("data");
                String emailContactString = emailInfo.getString(PARAM_USER_EMAIL);
                // Status defaults to false when absent and is kept as the text "true" or "false".
                String emailContactStatus = Boolean.toString(emailInfo.optBoolean(PARAM_STATUS, false));
                emailContact = new UserEmail(emailContactString, emailContactStatus);
            }
        } catch (JSONException jsonEx) {
            Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception parsing response for get: " + jsonEx.toString());
        }

        return emailContact;
    }
}
