/*
 * Runs HTTP requests over HttpURLConnection on a cached pool of daemon threads and wraps each
 * result in an Apache HttpResponse for TextResponseHandler callbacks. get, put, post and delete
 * all go through send, which queues execute on the pool. execute opens the connection, writes any
 * body, reads the status, the headers and the full body into memory, and always disconnects.
 * Successful replies and HTTP error replies both reach sendResponseMessage; only an IOException
 * reaches sendFailureMessage. The pool is the only state, and all requests made through one client
 * share it.
 */
package com.meldelix.draw2;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP client: each request runs on a background thread and its whole response
 * (status, headers, body) is handed to the response handler.
 */
public class AsyncHttpClient {

    /**
     * Applied to both connect and read, so a stalled request waits up to about 30 seconds in each
     * phase before failing with an IOException.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    /**
     * The cached pool adds a thread for each concurrent request and reuses idle ones; daemon
     * threads do not keep the JVM alive.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Shortcut that passes no context, headers or query parameters.
     */
    public void get(String url, TextResponseHandler responseHandler) {
        get(null, url, null, null, responseHandler);
    }

    public void get(Context context, String url, Header[] headers, MultipartFormBuilder params, TextResponseHandler responseHandler) {
        // The context argument is not used; params are appended to the URL because a GET carries
        // no body.
        send("GET", getUrlWithQueryString(url, params), headers, null, null, responseHandler);
    }

    public void put(Context context, String url, Header[] headers, HttpEntity entity, String contentType, TextResponseHandler responseHandler) {
        send("PUT", url, headers, entity, contentType, responseHandler);
    }

    public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, TextResponseHandler responseHandler) {
        send("POST", url, headers, entity, contentType, responseHandler);
    }

    public void delete(Context context, String url, Header[] headers, TextResponseHandler responseHandler) {
        send("DELETE", url, headers, null, null, responseHandler);
    }

    public static String getUrlWithQueryString(String url, MultipartFormBuilder params) {
        if (params == null) {
            return url;
        }
        String query = params.getParamString();
        if (query.length() == 0) {
            return url;
        }
        // Chooses the joiner by whether the URL already has a query: "a?x=1" with "y=2" gives
        // "a?x=1&y=2", and "a" gives "a?y=2".
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /**
     * Header names are case-insensitive, and some servers send them lower-cased ("z-hash"); they
     * are handed on in the usual form ("Z-Hash"), the one the callers look up.
     */
    static String canonicalName(String name) {
        StringBuilder canonical = new StringBuilder(name.length());
        boolean upper = true;
        for (char c : name.toCharArray()) {
            canonical.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Upper-cases the first letter and every letter after a hyphen and lower-cases the
            // rest, so "content-TYPE" becomes "Content-Type".
            upper = c == '-';
        }
        return canonical.toString();
    }

    private void send(final String method, final String url, final Header[] headers, final HttpEntity entity,
            final String contentType, final TextResponseHandler responseHandler) {
        // Returns at once; the handler is called on a pool thread, and with a null handler the
        // result is discarded.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicHttpResponse response = execute(method, url, headers, entity, contentType);
                    if (responseHandler != null) {
                        responseHandler.sendResponseMessage(response);
                    }
                } catch (IOException e) {
                    if (responseHandler != null) {
                        responseHandler.sendFailureMessage(e, null);
                    }
                }
            }
        });
    }

    static BasicHttpResponse execute(String method, String url, Header[] headers, HttpEntity entity, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Header header : headers) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if (entity != null) {
                // An explicit contentType takes precedence over the entity's own Content-Type
                // header.
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                } else if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                // setDoOutput must be called before getOutputStream, otherwise the connection
                // refuses to give an output stream for the body.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key; it is skipped so
                // that only real headers are copied.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        response.addHeader(canonicalName(field.getKey()), value);
                    }
                }
            }
            // For status 400 or above, getInputStream would throw, so the error stream is read
            // instead; it can be null when the server sent no body, which leaves the entity empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            ByteArrayEntity responseEntity = new ByteArrayEntity(body.toByteArray());
            String responseType = connection.getContentType();
            if (responseType != null) {
                responseEntity.setContentType(responseType);
            }
            response.setEntity(responseEntity);
            return response;
        } finally {
            // Runs on failure as well, so the connection is released whether or not the body was
            // read.
            connection.disconnect();
        }
    }
}
