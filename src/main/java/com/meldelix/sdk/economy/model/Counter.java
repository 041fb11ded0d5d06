package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.util.HashCodeUtils;

import java.util.Date;

/**
 * A Counter represents a part of a counter collection. This data type is
 * typically used to represent a count of occurrences per day.
 */
public class Counter {
    private String mName;
    private int mValue;
    private Date mDate;

    public Counter(final String counterName, final int counterValue, final Date date) {
        mName = counterName;
        mValue = counterValue;
        mDate = date;
    }

    /**
     * Fetches the counter name.
     *
     * @return A <code>String</code> representing the counter's name or
     *         <code>null</code> if no name was found.
     */
    public String getName() {
        return mName;
    }

    /**
     * Fetches the counter value.
     *
     * @return The counter's integer value.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Fetches the counter date.
     *
     * @return A <code>Date</code> representing the counter's occurrence.
     */
    public Date getDate() {
        return mDate;
    }

    /**
     * Determines equality between <code>Counter</code> instances. A counter is
     * only equal to itself.
     *
     * @param toCompare counter to be compared with this <code>Counter</code>
     * @return <code>true</code> if counters are equal; <code>false</code>
     *         otherwise.
     */
    @Override
    public boolean equals(final Object toCompare) {
        // Identity equality: two counters with the same name, value and date are still different.
        return (toCompare != null && toCompare instanceof Counter && this == (Counter) toCompare);
    }

    /**
     * Generates a hash code based on this instance.
     *
     * @return an integer hash code for this <code>Counter</code> instance.
     */
    @Override
    public int hashCode() {
        // Hashes this instance itself, consistent with identity equality.
        return HashCodeUtils.hash(23, this);
    }

    @Override
    public String toString() {
        // Throws NullPointerException when the date is null.
        return "Counter: {name: " + mName + ", val: " + mValue + ", date: " + mDate.toLocaleString() + "}";
    }

}
