/*
 * Collects text parameters and input streams, then builds an HTTP entity. With no streams,
 * getEntity sends the text as a url-encoded form. With streams, it builds a multipart/form-data
 * body in memory: the text parts first, then one part per stream, in insertion order.
 * getParamString gives the same text encoding for a query string.
 */
package com.meldelix.draw2;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Request parameters: text values go in the query string or a url-encoded form; once a stream is
 * added, the entity is a multipart/form-data body with the text values and the streams as parts.
 */
public class MultipartFormBuilder {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Insertion order is kept, so parts and pairs appear in the order added. A repeated key
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, InputStream> mStreams = new LinkedHashMap<String, InputStream>();

    public MultipartFormBuilder() {
    }

    public MultipartFormBuilder(Map<String, String> source) {
        if (source != null) {
            mParams.putAll(source);
        }
    }

    /**
     * A null key or value is dropped without notice.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public void put(String key, InputStream stream) {
        if (key != null && stream != null) {
            mStreams.put(key, stream);
        }
    }

    /** The text values, url-encoded as in a query string. */
    public String getParamString() {
        // For a="1 2" and b="x" this gives a=1+2&b=x.
        return URLEncodedUtils.format(getParamsList(), UTF8.name());
    }

    public HttpEntity getEntity() {
        // Without streams, the entity is exactly getParamString's text.
        if (mStreams.isEmpty()) {
            ByteArrayEntity form = new ByteArrayEntity(getParamString().getBytes(UTF8));
            form.setContentType("application/x-www-form-urlencoded");
            return form;
        }
        // A random UUID boundary keeps the delimiter unlikely to occur inside the data.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                // Text values are written as-is, with no escaping, inside their parts.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(UTF8));
            }
            for (Map.Entry<String, InputStream> stream : mStreams.entrySet()) {
                // The key is used both as the field name and as the filename.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + stream.getKey()
                        + "\"; filename=\"" + stream.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
                byte[] buffer = new byte[4096];
                int n;
                // Each stream is read to its end in 4096-byte chunks and left open, so closing it
                // stays with the caller.
                while ((n = stream.getValue().read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                body.write("\r\n".getBytes(UTF8));
            }
            // The closing delimiter ends with two dashes after the boundary.
            body.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            // A failing stream read surfaces as an unchecked exception, and no entity is returned.
            throw new IllegalStateException(e);
        }
        ByteArrayEntity multipart = new ByteArrayEntity(body.toByteArray());
        multipart.setContentType("multipart/form-data; boundary=" + boundary);
        return multipart;
    }

    /**
     * Pairs follow mParams' insertion order.
     */
    private List<NameValuePair> getParamsList() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return pairs;
    }
}
