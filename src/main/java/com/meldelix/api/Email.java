/*
 * Wraps four email calls, adding, getting and removing a contact and sending a message, behind one
 * shared instance bound to the application context. Each of the four checks some of its arguments
 * and throws InvalidParameterException on bad input. It then builds a JSON argument object and
 * passes it to executeDapiCall, which looks up the user session for the given snid and sends a
 * DAPIRequest carrying that session's app id, token and user through ConnectionManager. For the
 * contact calls, EmailResponseHandler turns the reply into an EmailResponse holding a UserEmail.
 * For sendEmail, SendEmailResponseHandler passes on the reply's data unparsed. Server errors reach
 * the listener with code -1, and failures while building the JSON reach it with code 429.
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email Object
 *
 * This class implements the Email APIs
 *
 */
public class Email {

    final static String TAG = Email.class.getSimpleName();

    /**
     * Keys used in the JSON arguments sent to the server and read from its replies.
     */
    private final static String PARAM_EMAIL = "email";

    private final static String PARAM_GAMEID = "game_id";

    private final static String PARAM_ZID = "zid";

    private final static String PARAM_USER_EMAIL = "userEmail";

    private final static String PARAM_STATUS = "status";

    private final static String PARAM_SNID = "snid";

    private final static String PARAM_SENDER = "sender";

    private final static String PARAM_RECEIVER = "receiver";

    private final static String PARAM_MESSAGE_TYPE = "messageType";

    private final static String PARAM_MESSAGE_BODY = "messageBody";

    private final static String PARAM_VARS = "vars";

    /**
     * These four constants are DAPI method names passed to DAPIRequest, not JSON keys.
     */
    private final static String PARAM_EMAIL_ADD = "email.addContact";

    private final static String PARAM_EMAIL_GET = "email.getContact";

    private final static String PARAM_EMAIL_REMOVE = "email.removeContact";

    private final static String PARAM_EMAIL_SEND = "email.send";

    /**
     * Created lazily by getSharedInstance and null until its first call.
     */
    private static Email sEmail = null;

    private final Context mContext;

    private Email(Context context) {
        mContext = context;
    }

    /**
     * Return Email's static instance
     *
     * @param context android context
     * @return email class instance
     */
    public static synchronized Email getSharedInstance(Context context) {
        if (sEmail == null) {
            // The application context is kept, so the long-lived instance does not hold on to the
            // caller's Activity or other short-lived context.
            sEmail = new Email(context.getApplicationContext());
        }
        return sEmail;
    }

    private void executeDapiCall(SNID snid, String dapiMethod, JSONObject dapiParams,
            ResponseListener<DAPIResponse> responseListener) {
        // A missing session throws an unchecked exception that the public methods do not catch,
        // because they catch only JSONException, so it reaches their callers.
        UserSession session = UserSessionManager.getInstance(mContext).getSession(snid);

        if (session == null) {
            throw new InvalidParameterException("User session is null. No valid session found for snid: " + snid);
        }

        Log.d(TAG, dapiParams.toString());
        Log.d(TAG, dapiMethod);

        // The session supplies the app id, token and user that authenticate the call for this
        // snid.
        DAPIRequest request = new DAPIRequest("https://api.service.example/", dapiMethod,
                dapiParams.toString(), session.mAppId, snid, session.getDapiToken(),
                session.getDapiUser(), responseListener);

        // The shared ConnectionManager is initialised with the stored context before each request
        // is queued.
        ConnectionManager.INSTANCE.init(mContext);
        ConnectionManager.INSTANCE.executeRequest(request, null);
    }

    /**
     * Add user email contact
     *
     * @param email
     * @param gameId
     * @param listener
     */
    public void addContact(SNID snid, String zid, String gameId, String email,
            SocialResponseListener<EmailResponse> listener) {
        // A null or empty zid is rejected before anything is built. email and gameId are not
        // checked; a null value is left out of the arguments, because JSONObject.put with null
        // removes the key.
        if (zid == null || zid.length() < 1) {
            throw new InvalidParameterException("Invalid zid");
        }

        // The listener must exist before building starts, because both the JSON error path and the
        // response handler report through it.
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject args = new JSONObject();
        try {
            args.put(PARAM_EMAIL, email);
            args.put(PARAM_GAMEID, gameId);
            executeDapiCall(snid, PARAM_EMAIL_ADD, args, new EmailResponseHandler(listener, -1));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create addContactRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Get user email
     *
     * @param zid
     * @param listener
     */
    public void getContact(SNID snid, String zid, SocialResponseListener<EmailResponse> listener) {

        // Only the listener is checked here; a null zid is dropped from the arguments by
        // JSONObject.put.
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject args = new JSONObject();
        try {
            args.put(PARAM_ZID, zid);
            executeDapiCall(snid, PARAM_EMAIL_GET, args, new EmailResponseHandler(listener, -1));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create getContactRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Remove user email contact
     *
     * @param email
     * @param listener
     */
    public void removeContact(SNID snid, String email, SocialResponseListener<EmailResponse> listener) {

        // Only the listener is checked here; a null email is dropped from the arguments by
        // JSONObject.put.
        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        JSONObject args = new JSONObject();
        try {
            args.put(PARAM_EMAIL, email);
            executeDapiCall(snid, PARAM_EMAIL_REMOVE, args, new EmailResponseHandler(listener, -1));

        } catch (JSONException e) {
            Log.e(TAG, "Unable to create addContactRequest", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Send email
     *
     * @param listener
     */
    public void sendEmail(SNID snid, String senderZid, String messageType, JSONObject vars,
            String receiverSnid, String receiverZid, SocialResponseListener<String> listener) {
        // TextUtils.isEmpty treats null and the empty string alike. These three checks run before
        // the listener check, so bad ids throw even when the listener is null.
        if (TextUtils.isEmpty(senderZid)) {
            throw new InvalidParameterException("Invalid sender zid");
        }

        if (TextUtils.isEmpty(receiverZid)) {
            throw new InvalidParameterException("Invalid receiver zid");
        }

        if (TextUtils.isEmpty(receiverSnid)) {
            throw new InvalidParameterException("Invalid receiver snid");
        }

        if (listener == null) {
            throw new InvalidParameterException("Need a listener to callback with the response");
        }

        try {
            JSONObject receiver = new JSONObject();
            receiver.put(PARAM_ZID, receiverZid);
            receiver.put(PARAM_SNID, receiverSnid);

            JSONObject sender = new JSONObject();
            sender.put(PARAM_ZID, senderZid);
            // The sender's snid is the enum's toString of the network whose session sends the
            // call, while the receiver's snid is the caller's string as given.
            sender.put(PARAM_SNID, snid.toString());

            // messageBody is always sent: it is an empty object when vars is null and holds vars
            // under the vars key otherwise.
            JSONObject messageBody = new JSONObject();
            if (vars != null) {
                messageBody.put(PARAM_VARS, vars);
            }

            JSONObject emailObj = new JSONObject();
            emailObj.put(PARAM_SENDER, sender);
            emailObj.put(PARAM_RECEIVER, receiver);
            emailObj.put(PARAM_MESSAGE_BODY, messageBody);
            // messageType is not checked; a null value leaves the key out.
            emailObj.put(PARAM_MESSAGE_TYPE, messageType);

            executeDapiCall(snid, PARAM_EMAIL_SEND, emailObj,
                    new SendEmailResponseHandler(listener, -1));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to create send email request", e);
            listener.onError(429, e.getMessage());
        }
    }

    /**
     * Email response Object
     *
     */
    public class EmailResponse {

        /**
         * The default constructor leaves this null until EmailResponseHandler calls setUserEmail
         * right after creating the object.
         */
        public UserEmail mEmail;

        public EmailResponse() {
            mEmail = null;
        }

        public void setUserEmail(UserEmail userEmail) {
            mEmail = userEmail;
        }

        /**
         * Return user email object
         *
         * @return user email object
         */
        public UserEmail getUserEmail() {
            return mEmail;
        }

        @Override
        public String toString() {
            return mEmail.toString();
        }

    }

    /**
     * Adapts ResponseListener to a SocialResponseListener<EmailResponse> for the three contact
     * calls, reporting every failure with the code given at construction.
     */
    class EmailResponseHandler implements ResponseListener<DAPIResponse> {

        private final SocialResponseListener<EmailResponse> mListener;

        private final int mErrorCode;

        public EmailResponseHandler(SocialResponseListener<EmailResponse> listener,
                int errorCode) {
            super();
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int responseCode, Header[] responseHeader, DAPIResponse response) {
            // A null response and a failed call both produce the same fixed message; the server's
            // own message is only logged.
            if (response == null || !response.isSuccess()) {
                String message = "Email request failed - content null or result is failure";
                Log.e(Email.TAG, "DAPI Email call request failed: "
                        + (response != null ? response.getMsg() : null));
                mListener.onError(mErrorCode, message);
                return;
            }

            Log.d(Email.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Email.TAG, "onsuccess, content: " + response);

            JSONObject dataObject = null;
            try {
                // A reply whose data is not a JSON object is reported as a failure and no
                // EmailResponse is built.
                dataObject = response.getDataJSONObject();
            } catch (JSONException e) {
                Log.e(Email.TAG, "Invalid data element from DAPI response");
                mListener.onError(mErrorCode, "Email request failed");
                return;
            }

            EmailResponse emailResponse = new EmailResponse();

            // A missing userEmail gives null, and status is read as a boolean that defaults to
            // false and is stored as text. For example, {"userEmail":"x","status":true} yields
            // UserEmail("x", "true"), and a reply without status yields "false".
            UserEmail userEmail = new UserEmail(dataObject.optString(PARAM_USER_EMAIL, null),
                    Boolean.toString(dataObject.optBoolean(PARAM_STATUS, false)));
            emailResponse.setUserEmail(userEmail);

            try {
                // An exception from the caller's callback is only logged; the listener is not told
                // again through onError.
                mListener.onRequestComplete(emailResponse);
            } catch (Exception e) {
                Log.e(Email.TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int responseCode, String errorMessage, DAPIResponse response) {
            Log.e(Email.TAG, "Error Connecting to DAPI in Social Graph");
            try {
                // The incoming responseCode is ignored; the listener receives the stored code and
                // the transport's message.
                mListener.onError(mErrorCode, errorMessage);
            } catch (Exception e) {
                Log.e(Email.TAG, "Error notifying listener of Neighbor response", e);
            }
        }

    }

    /**
     * Reports the result of sendEmail as a String taken straight from the reply's data, with the
     * same failure handling as EmailResponseHandler.
     */
    class SendEmailResponseHandler implements ResponseListener<DAPIResponse> {

        private final SocialResponseListener<String> mListener;

        private final int mErrorCode;

        public SendEmailResponseHandler(SocialResponseListener<String> listener,
                int errorCode) {
            super();
            mErrorCode = errorCode;
            mListener = listener;
        }

        @Override
        public void onSuccess(int responseCode, Header[] responseHeader, DAPIResponse response) {
            if (response == null || !response.isSuccess()) {
                String message = "Send Email request failed - content null or result is failure";
                Log.e(Email.TAG, "DAPI Send Email call request failed: "
                        + (response != null ? response.getMsg() : null));
                mListener.onError(mErrorCode, message);
                return;
            }

            Log.d(Email.TAG, "onsuccess, responseCode: " + responseCode);
            Log.d(Email.TAG, "onsuccess, content: " + response);

            try {
                // The data is passed on unparsed, so the caller receives whatever the server
                // returned as its data.
                mListener.onRequestComplete(response.getData());
            } catch (Exception e) {
                Log.e(Email.TAG, "Error notifying listener of the response", e);
            }
        }

        @Override
        public void onError(int responseCode, String errorMessage, DAPIResponse response) {
            Log.e(Email.TAG, "Error Connecting to DAPI in Social Graph");
            try {
                mListener.onError(mErrorCode, errorMessage);
            } catch (Exception e) {
                Log.e(Email.TAG, "Error notifying listener of Neighbor response", e);
            }
        }

    }

    /**
     * Holds the address and the status read from a reply; the status is kept as the text "true" or
     * "false".
     */
    public class UserEmail {

        private final String mUserEmail;

        private final String mStatus;

        public UserEmail(String userEmail, String status) {
            super();
            this.mUserEmail = userEmail;
            this.mStatus = status;
        }

        public String getUserEmail() {
            return mUserEmail;
        }

        public String getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            // The output has the form userEmail=x,status=true, with a trailing comma after each
            // pair; a null address prints as null.
            StringBuffer buffer = new StringBuffer();

            buffer.append(PARAM_USER_EMAIL).append("=").append(mUserEmail).append(',');
            buffer.append(PARAM_STATUS).append("=").append(mStatus).append(',');

            return buffer.toString();
        }
    }

}
