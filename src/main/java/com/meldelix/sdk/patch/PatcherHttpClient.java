package com.meldelix.sdk.patch;

import android.content.Context;

import com.meldelix.core.net.BaseClient;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.net.request.simple.HttpGetRequest;
import com.meldelix.sdk.patch.model.PatcherRange;

import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * HTTP client for patch downloads. Plain gets follow the patcher's queueing setting, while ranged
 * gets are always left queued.
 */
class PatcherHttpClient extends BaseClient {

    final Patcher patcher;

    public PatcherHttpClient(Patcher patcher, Context context) {
        super(context);
        this.patcher = patcher;
    }

    public void get(String path, ResponseListener<HttpEntity> responseListener) {
        HttpGetRequest r = new HttpGetRequest(path, responseListener);
        // When the patcher does not queue requests, a get is marked to run immediately.
        r.setIsImmediate(!this.patcher.mQueuesRequests);
        addRequestToQueue(r);
    }

    public void getRange(String path, PatcherRange range, ResponseListener<HttpEntity> rl) {
        Map<String, String> headers = new HashMap<String, String>();
        // A null range sends no Range header, so the full body is requested.
        if (range != null) {
            headers.put("Range", constructRangeHeaderValue(range));
        }
        addRequestToQueue(new HttpGetRequest(path,
                                             headers,
                                             rl));
    }

    private String constructRangeHeaderValue(PatcherRange range) {

        if (range == null) {
            return null;
        }

        // HTTP byte ranges include both ends, so from 0 to 1023 asks for 1024 bytes.
        return new Formatter().format("bytes=%d-%d",
                                      range.getFrom(),
                                      range.getTo()).toString();
    }

    /**
     * Modifies the queue right before it is executed, giving you a chance to preprocess requests
     * to modify their contents, or change their order.  You are given the current queue of
     * requests before the dispatching thread executes them, and you must return a list of requests.
     *
     * @param queue A list of the outstanding requests in the fetcher's queue
     * @return An ordered list of request to have the fetcher dispatch.
     */
    @Override
    public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> queue) {
        // do nothing -- the queue is dispatched unchanged
        return queue;
    }
}
