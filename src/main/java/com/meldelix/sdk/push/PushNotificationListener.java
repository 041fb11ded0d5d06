/*
 * PushNotificationManager calls onMessage with each message when this listener is the one
 * registered.
 */
package com.meldelix.sdk.push;

/**
 * Receives the push messages that reach this device.
 */
public interface PushNotificationListener {
    public void onMessage(PushNotificationMessage message);
}
