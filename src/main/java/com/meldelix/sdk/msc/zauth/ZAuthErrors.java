package com.meldelix.sdk.msc.zauth;

/**
 * Why a ZAuth client call failed.
 */
public enum ZAuthErrors {
    /** The device has no network connection. */
    NoActiveNetworkError,
    /** The request lacked a field the server needs. */
    MissingInformation,
    /** The player id is already linked to another account. */
    PlayerIdConflict,
    /** The GWF id is already linked to another account. */
    GwfIdConflict,
    /** The server answered with an error. */
    ServerError
}
