/*
 * Lets native code reorder or replace the request queue just before dispatch. preQueueDispatch
 * hands the queue to a native method as an array and adopts the array it returns, or keeps the
 * original list when it returns null.
 */
package com.meldelix.core.net.jni;

import android.content.Context;

import com.meldelix.core.net.BaseClient;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ZNetClient extends BaseClient {
    private static final String LOG_TAG = "ZNetClient";

    /**
     * Never assigned in the Java code here; handed as-is to the native hook.
     */
    private long mClientPointer = 0;

    private native Object[] notifyQueueIsReady(long clientPointer, Object[] rawQueue, int queueSize);

    public ZNetClient(Context context) {
        super(context);
    }

    @Override
    public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> list) {
        BaseRequest<?>[] modifiedQueue = (BaseRequest<?>[]) notifyQueueIsReady(mClientPointer, list.toArray(),
                list.size());

        if (modifiedQueue != null) {
            Log.i(LOG_TAG, "on preQueueDispatch, modified queue found");
            List<BaseRequest<?>> rawQueueList = new ArrayList<BaseRequest<?>>();
            for (BaseRequest<?> request: modifiedQueue) {
                rawQueueList.add(request);
            }

            // The incoming list is emptied before being replaced, so a caller still holding it
            // sees an empty list rather than the old queue.
            list.clear();
            list = rawQueueList;
        } else {
            Log.w(LOG_TAG, "modified queue is null, using default");
        }

        return list;
    }
}
