/*
 * Keys AdEvent writes into its JSON fields for the event type and timestamp.
 */
package com.meldelix.sdk.zap.model;

public interface AdEvent$Json
{
    static final String TYPE                 = "type";
    static final String ATTEMPTS             = "attempts";
    static final String TIMESTAMP            = "timestamp";
}
