/*
 * Request type that passes its Facebook id, URL and body to the base request along with the PUT
 * method.
 */
package com.meldelix.draw2;

final class PutRequest extends BaseRequest2
{
    public PutRequest(String facebookId, String url, RequestBody body)
    {
        super(facebookId, url, body, com.crashlytics.android.internal.ax.PUT);
    }
}
