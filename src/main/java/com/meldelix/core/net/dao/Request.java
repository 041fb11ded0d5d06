/*
 * Plain entity that RequestDao maps to and from REQUEST table rows; each field matches one column,
 * in the order used by RequestDao.Properties. The id is a nullable Long, so a new request can be
 * inserted without one and have its row id set afterwards by RequestDao.updateKeyAfterInsert.
 */
package com.meldelix.core.net.dao;

/**
 * Entity mapped to table REQUEST: one serialized request stored by the ConnectionManager
 * until it is sent.
 */
public class Request {

    /**
     * Null until the entity is inserted; after that it holds the SQLite row id stored in the _id
     * column.
     */
    private Long id;
    /** Class name of the client that owns the request */
    private String clientId;
    /** The serialized request */
    private byte[] data;
    /** Ordinal of the request priority, higher is sent first */
    private int priority;
    /**
     * Stored as 0 or 1 in WIFI_ONLY, and read back as true for any non-zero value.
     */
    private boolean wifiOnly;
    /** Creation time in milliseconds */
    private long created;

    public Request() {
    }

    public Request(Long id, String clientId, byte[] data, int priority, boolean wifiOnly, long created) {
        this.id = id;
        this.clientId = clientId;
        this.data = data;
        this.priority = priority;
        this.wifiOnly = wifiOnly;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
