/*
 * Column names under which an AdEvent row stores its id, attempt count and JSON fields.
 */
package com.meldelix.sdk.zap.model;

public interface AdEvent$DbFields
{
    static final String ID                   = "_id";
    static final String ATTEMPTS             = "attempts";
    static final String CUSTOM_FIELDS        = "customFields";
    static final String PENDING              = "pending";
}
