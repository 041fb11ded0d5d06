package com.meldelix.draw2.model.daily;

import com.meldelix.draw2.model.IWordTask;

public interface DSDailyItem extends IWordTask
{
    /**
     * Only DSQueuedGuessVO returns false, since it does not expire at the same time for every user.
     *
     * @return true if the object has a static timestamp and expires only based on interval.
     */
    boolean beginsExpiringOnStaticTimestamp();

    /**
     * @return expire time of this object in milliseconds, based on server clock.
     */
    long expires();

    /**
     * This is true once the server time is past the item's expiry.
     */
    boolean hasExpired();

    /**
     * Checks whether the given time lies within this item's validity window.
     */
    boolean isTimeInBounds(long currentServerTime);

    /**
     * This is the number of milliseconds until expiry, which is negative once expired.
     */
    long expiresIn();
}
