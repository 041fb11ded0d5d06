package com.meldelix.core.net.jni;

import com.meldelix.core.net.request.BaseRequest;

/**
 * General abstraction for making requests
 */
public class ZNetRequest extends BaseRequest<ZNetResponse> {
    private static final long serialVersionUID = -6663030712564563062L;

    private String mStreamingPath = null;

    /**
     * @param url full URL interface to hit
     * @param method either "get" or "post"
     */
    @Deprecated
    public ZNetRequest(String url, String method) {
        super(url, getType(method), null, null);
    }

    @Deprecated
    private static Type getType(String method) {
        // Only "post", in any case, gives POST; every other value, including null, gives GET.
        return "Post".equalsIgnoreCase(method) ? Type.POST : Type.GET;
    }

    /**
     * Built with no params and no listener, so the request counts as immediate and a listener must
     * be set before onPostExecute can report anything.
     */
    public ZNetRequest(String url, Type type) {
        super(url, type, null, null);
    }

    /**
     * Sets the path to the file where the response should
     * be streamed to
     *
     * Once set, the response will be streamed directly to
     * disk and not kept in memory,
     *
     * Use this method for large responses
     *
     * @param path the file path, must be absolute
     */
    public void setStreamingPath(String path) {
        mStreamingPath = path;
    }

    @Override
    public void onPostExecute() {
        // A response object is always passed to the listener, even on error, so it can carry the
        // streaming path.
        ZNetResponse response = new ZNetResponse();
        if(getResponse() != null) {
            response.setContent(this.getResponse().getEntity());
        }
        response.setStreamingPath(this.mStreamingPath);

        if(hasListener()) {
            // An error code set during execute wins even when an HTTP response was received, for
            // example a non-2xx status.
            if(hasErrors()) {
                this.getListener().onError(getErrorCode(), getErrorMessage(), response);
            } else if (getResponse() != null) {
                this.getListener().onSuccess(getResponse().getStatusLine().getStatusCode(),
                        getResponse().getAllHeaders(), response);
            } else {
                // No error code and no response still reports failure, with the client error code
                // 600.
                this.getListener().onError(SC_INTERNAL_CLIENT_ERROR, getErrorMessage(), response);
            }
        }
    }
}
