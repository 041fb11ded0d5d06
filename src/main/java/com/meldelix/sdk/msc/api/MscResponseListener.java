package com.meldelix.sdk.msc.api;

/**
 * A callback used by the Meldelix Msc services to notify of service responses.
 */
public interface MscResponseListener<Response>
{
    /**
     * Notifies the user that a service request has completed successfully.
     * @param result The desired result of the service request.
     */
    public void onSuccess(MscTaskResult<Response> result);

    /**
     * Notifies the user that a service request has failed.
     * @param error The error the service request returned.
     */
    public void onError(MscMeldelixError error);
}
