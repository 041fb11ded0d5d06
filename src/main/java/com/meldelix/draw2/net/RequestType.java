/*
 * Plain enum with no fields or methods; adding a constant anywhere but the end shifts the ordinals
 * of those after it.
 */
package com.meldelix.draw2.net;

/**
 * How a client sends its requests: one queue sent one at a time (transaction), or a map keyed by
 * request tag where only the latest request per tag is sent (blob, multi). Stored by ordinal in
 * the persisted queue, so the order of the constants must stay.
 */
public enum RequestType {
    RequestTypeTransaction,
    RequestTypeBlob,
    RequestTypeMulti
}
