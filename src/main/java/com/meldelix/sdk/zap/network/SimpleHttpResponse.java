/*
 * Holds the outcome of one HTTP exchange (status code, status message and raw body bytes) and
 * builds it from an HttpURLConnection. readResponse reads the code, then the message, then the
 * body. readBody picks the normal or the error stream by status, unwraps gzip when the
 * Content-Encoding header says so, and drains the stream into a byte array. Responses made without
 * a server reply carry status -1, a text message and no body.
 */
package com.meldelix.sdk.zap.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleHttpResponse {
    /* Private static members */
    private static final String LOG_TAG = SimpleHttpResponse.class.getSimpleName();

    /* Public methods */
    public static SimpleHttpResponse readResponse(HttpURLConnection urlConnection) throws IOException{
        // getResponseCode connects if needed and waits for the headers, so the message and body
        // reads below work on a response that has already arrived.
        int statusCode = readCode(urlConnection);
        String statusMessage = readMessage(urlConnection);
        byte[] body = SimpleHttpResponse.readBody(urlConnection);

        return new SimpleHttpResponse(statusCode, statusMessage, body);
    }

    /* Private data members */
    private final int mStatusCode;
    private final String mStatusMessage;
    private final byte[] mBody;

    /* public methods */
    public SimpleHttpResponse(String statusMessage) {
        // -1 is not an HTTP status; it marks responses built locally, such as "Cancelled" or
        // "AlreadyStarted", which have no body.
        this(-1, statusMessage, null);
    }

    public SimpleHttpResponse(Exception exception) {
        // getMessage can return null, which leaves the status message null.
        this(exception.getMessage());
    }

    public SimpleHttpResponse(int statusCode, String statusMessage, byte[] body) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public byte[] getBody() {
        return mBody;
    }

    public JSONObject getBodyAsJSONObject(String charsetName) throws UnsupportedEncodingException, JSONException {

        String body = getBodyAsString(charsetName);
        JSONObject jsonDictionary = null;

        // A missing body gives null instead of a JSON error, while a body that is not JSON throws
        // JSONException.
        if(body != null) {
            jsonDictionary = new JSONObject(body);
        }

        return jsonDictionary;
    }

    public String getBodyAsString(String charsetName) throws UnsupportedEncodingException {
        return mBody == null ? null : new String(mBody, charsetName);
    }

    public String getBodyAsString() {
        return mBody == null ? null : new String(mBody);
    }

    public static int readCode(HttpURLConnection urlConnection) {
        try {
            return urlConnection.getResponseCode();
        } catch (IOException e) {

            // No connection to read the response from
            Log.w(LOG_TAG, "Exception getting resposneCode from urlConnection", e);

            return 401;
        }
    }

    public static String readMessage(HttpURLConnection urlConnection) {
        try {
            return urlConnection.getResponseMessage();
        } catch (IOException e) {
            // No connection to read the response from
            Log.w(LOG_TAG, "Exception getting responseMessage from urlConnection", e);

            return null;
        }
    }

    /**
     * Reads the HTTP response into an array of bytes.
     * @param urlConnection The URLConnection of the HttpRequest
     * @return The bytes of the HTTP response (body)
     */
    public static byte[] readBody(URLConnection urlConnection) throws IOException {
        // For error status codes the body is read from the error stream; null when there is none.
        InputStream responseStream = getResponseInputStream(urlConnection);
        // A missing error stream means no body, so the response keeps a null body rather than an
        // empty array.
        if (responseStream == null) {
            return null;
        }
        InputStream stream = new BufferedInputStream(responseStream);
        try {
            return readInputStream(stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Reads all bytes from the input stream into a byte array.
     */
    protected static byte[] readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, and each pass copies only the bytes it filled;
        // a 2500-byte body arrives as 1024, 1024 and 452.
        for (int count; (count = in.read(buffer)) >= 0;) {
            bytes.write(buffer, 0, count);
        }

        return bytes.toByteArray();
    }

    protected static InputStream getResponseInputStream(URLConnection connection) throws IOException {
        // The header is read before a stream is chosen because the same gzip rule applies to error
        // bodies and normal bodies.
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        InputStream raw;
        if (connection instanceof HttpURLConnection
                && ((HttpURLConnection) connection).getResponseCode() >= 400) {
            raw = ((HttpURLConnection) connection).getErrorStream();
            if (raw == null) {
                return null;
            }
        } else {
            raw = connection.getInputStream();
        }
        // Only a "gzip" encoding, in any letter case, is unwrapped; every other encoding passes
        // through as raw bytes.
        return "gzip".equalsIgnoreCase(contentEncoding)
               ? new GZIPInputStream(raw)
               : raw;
    }
}
