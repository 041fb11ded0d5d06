/*
 * Sends blob store operations to the endpoint named by the config_blobservice_endpoint string
 * resource. Each method fills a path pattern's :app_name, :user_id and :key placeholders from a
 * map built by getUrlParams, which APIRequest later substitutes and URL-encodes. createAndRead,
 * read, compareAndRead and destroy report to the caller's handler, while append, store and
 * compareAndStore attach a service event instead, which marks their APIRequest as persistable.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.draw2.event.service.SMServiceEventBlobAppend;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.event.service.SMServiceEventBlobStore;
import com.meldelix.draw2.googleplay.free.R;

import java.util.HashMap;
import java.util.Map;

public class BlobService extends APIClient {
    private static final String MY_LOG_TAG = "BlobService";
    private static final String LOG_TAG = BlobService.class.getSimpleName();

    private String baseUrl;

    public BlobService(Context context) {
        super(context);

        baseUrl = context.getString(R.string.config_blobservice_endpoint);
    }

    @Override
    protected String getServiceBaseUrl() {
        return baseUrl;
    }

    public void createAndRead(String key, Map<String, Object> data, APIClientResponseHandler<?> handler) {
        post("/:app_name/blob/create_read?user_id=:user_id&key=:key", getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key),
                data, handler);
    }

    public void read(String key, APIClientResponseHandler<?> handler) {
        get("/:app_name/blob/read?user_id=:user_id&key=:key", getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key), handler);
    }

    /**
     * "revision" is one of the names APIRequest leaves out of the tag, so two calls differing only
     * by revision share a tag; a null revision is skipped during substitution and leaves
     * ":revision" in the path.
     */
    public void compareAndRead(String key, Integer revision, APIClientResponseHandler<?> handler) {
        Map<String, Object> urlParams = getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key);
        urlParams.put("revision", revision);

        get("/:app_name/blob/car?user_id=:user_id&key=:key&revision=:revision", urlParams, handler);
    }

    /**
     * Issued as GET, with the same user and key params as read.
     */
    public void destroy(String key, APIClientResponseHandler<Map<String, Object>> handler) {
        get("/:app_name/blob/destroy?user_id=:user_id&key=:key",
                getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key), handler);
    }

    public void append(String key, Map<String, Object> data) {
        post("/:app_name/blob/create?user_id=:user_id&key=:key", getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key), data,
                new SMServiceEventBlobAppend(key));
    }

    public void store(String key, Map<String, Object> data) {
        post("/:app_name/blob/store?user_id=:user_id&key=:key", getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key), data,
                new SMServiceEventBlobStore(key));
    }

    /**
     * Same revision handling as compareAndRead; the outcome is reported through an
     * SMServiceEventBlobCompareAndStore for this key.
     */
    public void compareAndStore(String key, Integer revision, Map<String, Object> data) {
        Map<String, Object> urlParams = getUrlParams(AppCredentials.SHARED_INSTANCE.getUserId(), key);
        urlParams.put("revision", revision);

        post("/:app_name/blob/cas?user_id=:user_id&key=:key&revision=:revision", urlParams, data,
                new SMServiceEventBlobCompareAndStore(key));
    }

    /**
     * A null userId or key is left out of the map, and performReplaceOnPattern only substitutes
     * names present in it, so the literal ":user_id" or ":key" then stays in the path. Each call
     * returns a new mutable map so callers can add revision.
     */
    private Map<String, Object> getUrlParams(String userId, String key) {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("app_name", getAppId());

        if (userId != null) {
            data.put("user_id", userId);
        }

        if (key != null) {
            data.put("key", key);
        }

        return data;
    }

    /**
     * Returns MY_LOG_TAG, the "BlobService" tag.
     */
    @Override
    protected String logTag() {
        return MY_LOG_TAG;
    }
}
