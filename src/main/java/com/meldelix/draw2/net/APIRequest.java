package com.meldelix.draw2.net;

import com.meldelix.draw2.event.SMServiceEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Queued request that can be written to a stream and read back. Only the fields written in
 * writeObject survive; handler, tag, skipQueue and cachedZToken are null or false after
 * readObject.
 */
class APIRequest implements Serializable {

    // Starting value of the retry counter
    static final int BASE_RETRY_INDEX = -2;

    // Retry count beyond which hasMaxRetries() reports true
    static final int MAX_RETRY_INDEX = 3;

    static final String LOG_TAG = "APIRequest";

    private static final long serialVersionUID = 1L;

    // Incremental static transaction id
    private static int TRANSACTION_ID = 0;

    // Incremental transaction id
    private int transactionId = ++TRANSACTION_ID;

    // HTTP request method
    private String method;

    // HTTP request path pattern
    private String pathPattern;

    // HTTP request path params
    private Map<String, Object> pathParams;

    // JSON request body that can contain serializable types
    private Map<String, Object> requestBody;

    // Used to identify this request
    private String guid;

    // Whether the request is currently active
    private boolean isActive;

    // Track the number of retries
    private int numRetries;

    // File payload
    private ByteBuffer payload;

    // Determines if the request is multipart
    private boolean isMultipart;

    // Set when the request carries a service event
    private boolean isPersistable;

    // Whether this request should be skipped in the queue
    private boolean skipQueue;

    // Request tag built from pathPattern, params, and method
    private String tag;

    // The type of this request
    private RequestType requestType;

    // Response handler associated
    private APIClientResponseHandler<?> handler;

    // If no response handler available, take an event instead
    private SMServiceEvent event;

    // Cached old session token
    private String cachedZToken;

    // Request reporting through a service event
    public APIRequest(String method, String pathPattern, Map<String, Object> pathParams, Map<String, Object> requestBody,
            ByteBuffer payload, boolean skipQueue, SMServiceEvent event, RequestType requestType) {
        // Passes a null handler, so responses are reported through the event and isPersistable
        // becomes true.
        this(method, pathPattern, pathParams, requestBody, payload, skipQueue, null, event, requestType);
    }

    // Request reporting through a response handler
    public APIRequest(String method, String pathPattern, Map<String, Object> pathParams, Map<String, Object> requestBody,
            ByteBuffer payload, boolean skipQueue, APIClientResponseHandler<?> handler, RequestType requestType) {
        // Passes a null event, so isPersistable is false for requests built through this
        // constructor.
        this(method, pathPattern, pathParams, requestBody, payload, skipQueue, handler, null, requestType);
    }

    /**
     * Constructs a new APIRequest object.
     * 
     * @param method
     *            - The HTTP Method
     * @param pathPattern
     *            - API path pattern
     * @param pathParams
     *            - Path param values
     * @param requestBody
     *            - JSON request body
     * @param payload
     *            - Optional multipart file payload
     * @param skipQueue
     *            - Whether the request bypasses the queue
     * @param handler
     *            - Optional response handler
     * @param event
     *            - The service event corresponding to this request
     * @param requestType
     *            - The specific type of request
     */
    private APIRequest(String method, String pathPattern, Map<String, Object> pathParams, Map<String, Object> requestBody,
            ByteBuffer payload, boolean skipQueue, APIClientResponseHandler<?> handler,
            SMServiceEvent event, RequestType requestType) {

        this.method = method;
        this.pathPattern = pathPattern;
        this.pathParams = pathParams;
        this.requestBody = requestBody;
        this.payload = payload;
        this.handler = handler;
        this.requestType = requestType;

        this.event = event;
        // Derived from the payload at construction; setPayload() afterwards does not change it.
        isMultipart = payload != null;
        isPersistable = event != null;
        // Retries are counted from BASE_RETRY_INDEX, not zero.
        numRetries = BASE_RETRY_INDEX;
        guid = UUID.randomUUID().toString();
        this.skipQueue = skipQueue;

        if (!skipQueue) {
            // Queued requests keep the old session token that is current when they are built.
            // Requests that skip the queue leave it null.
            cachedZToken = AppCredentials.SHARED_INSTANCE.getOldSessionToken();
        }

        // These keys are left out of the tag, so two requests that differ only in these values get
        // the same tag.
        List<String> ignoreList = Arrays.asList("revision", "updateVersion", "endsTurn");

        // Construct a unique enough request identifier
        List<String> tagParams = new ArrayList<String>();

        if (pathParams != null) {
            for (String name : pathParams.keySet()) {
                if (!ignoreList.contains(name)) {
                    Object value = pathParams.get(name);

                    // Maps and lists are turned into JSON text. If conversion fails, the original
                    // object is kept and toString() is used below.
                    if (value instanceof Map || value instanceof List) {
                        try {
                            value = JsonHelper.toJSON(value);
                        } catch (JSONException e) {
                            // Ignored
                        }
                    }

                    // Null-valued params add nothing to the tag, so a null value and an absent key
                    // give the same tag.
                    if (value != null) {
                        if (!(value instanceof String)) {
                            value = value.toString();
                        }

                        tagParams.add(name);
                        tagParams.add((String) value);
                    }
                }
            }
        }

        // Include the path pattern and method in the tag
        tagParams.add("pathPattern");
        tagParams.add(pathPattern);
        tagParams.add("method");
        tagParams.add(method);

        // Order the list alphabetically so the tag is consistent
        Collections.sort(tagParams);

        // Names and values are sorted together in one list, so pairs are not kept. For example,
        // {a:"z"} and {z:"a"} both sort to ["a","z",...] and give the same tag.
        tag = new JSONArray(tagParams).toString();
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // The field order here must match readObject exactly. Changing it makes previously
        // persisted requests unreadable.
        s.writeInt(transactionId);
        s.writeObject(method);
        s.writeObject(pathPattern);
        s.writeObject(pathParams);
        s.writeObject(requestBody);
        s.writeObject(guid);
        s.writeObject(event);

        s.writeBoolean(isMultipart);
        s.writeBoolean(isPersistable);

        // Stored by ordinal, so reordering or inserting RequestType constants remaps persisted
        // requests.
        s.writeInt(requestType.ordinal());

        s.writeInt(numRetries);

        if (payload != null) {
            // Needs a ByteBuffer with an accessible array. The whole backing array is written,
            // ignoring position and limit.
            byte[] payloadBytes = payload.array();
            s.writeInt(payloadBytes.length);

            if (payloadBytes.length > 0) {
                s.write(payload.array());
            }
        } else {
            // A zero length stands for "no payload", so an empty payload reads back as null.
            s.writeInt(0);
        }
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        transactionId = s.readInt();
        method = (String) s.readObject();
        pathPattern = (String) s.readObject();
        pathParams = (Map<String, Object>) s.readObject();
        requestBody = (Map<String, Object>) s.readObject();
        guid = (String) s.readObject();
        event = (SMServiceEvent) s.readObject();

        isMultipart = s.readBoolean();

        // Restored requests start inactive
        isActive = false;

        isPersistable = s.readBoolean();

        // An ordinal outside the current enum throws ArrayIndexOutOfBoundsException.
        requestType = RequestType.values()[s.readInt()];

        numRetries = s.readInt();

        int payloadLength = s.readInt();

        // isMultipart is restored from the stream, not from whether a payload was read.
        if (payloadLength > 0) {
            byte[] data = new byte[payloadLength];
            s.readFully(data);
            payload = ByteBuffer.wrap(data);
        }
    }

    // ====================
    // Getters/Setters
    // ====================

    public boolean isSkipQueue() {
        return skipQueue;
    }

    public void setSkipQueue(boolean skipQueue) {
        this.skipQueue = skipQueue;
    }

    public String getCachedZToken() {
        return this.cachedZToken;
    }

    public void setCachedZToken(String zTokenValue) {
        this.cachedZToken = zTokenValue;
    }

    public String getGuid() {
        return guid;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPathPattern() {
        return pathPattern;
    }

    public void setPathPattern(String pathPattern) {
        this.pathPattern = pathPattern;
    }

    public Map<String, Object> getPathParams() {
        return pathParams;
    }

    public void setPathParams(Map<String, Object> pathParams) {
        this.pathParams = pathParams;
    }

    public Map<String, Object> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Map<String, Object> requestBody) {
        this.requestBody = requestBody;
    }

    public ByteBuffer getPayload() {
        return payload;
    }

    public void setPayload(ByteBuffer payload) {
        this.payload = payload;
    }

    public SMServiceEvent getEvent() {
        return event;
    }

    public void setEvent(SMServiceEvent event) {
        this.event = event;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isMultipart() {
        return isMultipart;
    }

    public void setMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isPersistable() {
        return isPersistable;
    }

    public void setPersistable(boolean isPersistable) {
        this.isPersistable = isPersistable;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public int getNumRetries() {
        return numRetries;
    }

    public void setNumRetries(int numRetries) {
        this.numRetries = numRetries;
    }

    public APIClientResponseHandler getHandler() {
        return handler;
    }

    public void setHandler(APIClientResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * Increments the number of retries on a request
     */
    public void incrementRetries() {
        numRetries++;
    }

    /**
     * Verifies whether the maximum number of retries has been reached
     * 
     * @return true once the retry count exceeds MAX_RETRY_INDEX
     */
    public boolean hasMaxRetries() {
        // True once numRetries reaches 4.
        return numRetries > MAX_RETRY_INDEX;
    }

    /**
     * Interpolates the request's path pattern using the provided params
     * 
     * @return request path pattern populated with parameters
     */
    public String performReplaceOnPattern() {
        // Each ":key" placeholder is replaced once, at its first occurrence only. A placeholder
        // with no matching param stays in the text unchanged.
        StringBuilder builder = new StringBuilder(pathPattern);

        if (pathParams != null) {
            for (String key : pathParams.keySet()) {
                Object value = pathParams.get(key);

                if (value != null) {
                    // Maps and lists are sent as JSON text; on a conversion failure the original
                    // object is kept.
                    if (value instanceof Map || value instanceof List) {
                        try {
                            value = JsonHelper.toJSON(value);
                        } catch (JSONException e) {
                            // Ignored
                        }
                    }

                    if (!(value instanceof String)) {
                        value = value.toString();
                    }

                    try {
                        // URLEncoder produces form encoding, so "+" is changed to "%20" to keep
                        // spaces valid in a path. For example, "a b" becomes "a%20b".
                        value = URLEncoder.encode((String) value, "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        // Ignored
                    }

                    String lookup = ":" + key;
                    // Keys are matched by plain substring, so ":key" also matches inside ":key_x",
                    // and the order of replacement follows the map's iteration order.
                    int index = builder.indexOf(lookup);

                    if (index > -1) {
                        builder.replace(index, index + lookup.length(), value.toString());
                    }
                }
            }
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("{");

        b.append("id:").append(transactionId).append(", ");
        b.append("method:").append(method).append(", ");
        b.append("path:").append(performReplaceOnPattern()).append(", ");
        b.append("active:").append(isActive);

        b.append("}");

        return b.toString();
    }
}
