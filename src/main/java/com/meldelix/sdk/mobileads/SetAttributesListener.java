/*
 * Callback for storing attributes: failure hands the same map back with a retry flag and an error
 * message.
 */
package com.meldelix.sdk.mobileads;

import java.util.Map;

/**
 * Receives the outcome of storing user attributes on the server.
 */
interface SetAttributesListener {
    void onSetAttributes(Map<String, Object> attributes);

    void onFailedToSetAttributes(Map<String, Object> attributes, boolean shouldRetry, String errorMessage);
}
