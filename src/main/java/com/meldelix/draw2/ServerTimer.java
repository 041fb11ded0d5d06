package com.meldelix.draw2;

/**
 * @brief class that can be used for very sensitive timing that might need to be synced from the server
 * 
 */
public class ServerTimer {
    private static final ServerTimer INSTANCE = new ServerTimer();
    private long serverTime;
    private long localSyncTime;
    private long offset;
    private boolean synced;

    private ServerTimer() {
        this.serverTime = 0L;
        this.localSyncTime = 0L;
        this.offset = 0L;
        this.synced = false;

        // Starts from the local clock marked as unsynced, so getServerTime works before any server
        // value arrives.
        storeServerTime(TimeAgoFormatter.nowMillis(), false);
    }

    public static ServerTimer getInstance() {
        return INSTANCE;
    }

    public void setServerTime( final long serverTime ) {

        storeServerTime(serverTime, true);
    }

    /**
     * @return Synchronized server time in ms
     */
    public long getServerTime() {

        synchronized ( this ) {
            // Server time is taken as the stored server value plus the local time elapsed since
            // storing it, plus offset. Offset is never set here, so it stays 0.
            return ( TimeAgoFormatter.nowMillis() - localSyncTime + serverTime + offset );
        }
    }

    /**
     * @return Synchronized server time in seconds
     */
    public double getServerTimeSeconds() {

        // Rounds to the nearest whole second but returns it as a double. For example, 1500 ms
        // gives 2.0.
        return Math.round(getServerTime() / 1000.0);
    }

    private void storeServerTime( final long serverTime, final boolean synced ) {

        synchronized ( this ) {
            this.synced = synced;
            this.serverTime = serverTime;
            // The local sync time is taken inside the same lock, so readers never see a new
            // serverTime paired with an old localSyncTime.
            this.localSyncTime = TimeAgoFormatter.nowMillis();
        }
    }
}
