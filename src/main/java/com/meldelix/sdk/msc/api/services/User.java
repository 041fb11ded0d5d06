/*
 * Exposes a user only through its zid string, read by getZid.
 */
package com.meldelix.sdk.msc.api.services;

/**
 * A Meldelix user that filters and requests are addressed to, known by its zid.
 */
public interface User {
    String getZid();
}
