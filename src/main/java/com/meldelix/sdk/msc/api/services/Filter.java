/*
 * Builds the JSON filter object that subclasses extend with their own keys. Each setter updates
 * its field and mirrors the value into the JSON under a fixed key, so the object always matches
 * the getters.
 */
package com.meldelix.sdk.msc.api.services;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract base class for building any filter.
 */
public abstract class Filter {
    private static final String LOG_TAG = "LeaderboardFilter";
    private static final boolean SORT_DESCENDING = true;
    private static final int COUNT = 20;

    private JSONObject mFilter;
    private boolean mIsSortedDescending;
    private int mCount;

    /**
     * Seeds "name", "sort" as "descending" and "count" as 20, so every filter carries these three
     * keys from the start.
     */
    protected Filter(String name) {
        mFilter = new JSONObject();

        updateFilter("name", name);
        setSortDescending(SORT_DESCENDING);
        setCount(COUNT);
    }

    public boolean isSortedDescending() {
        return mIsSortedDescending;
    }

    public void setSortDescending(boolean sortDescending) {
        mIsSortedDescending = sortDescending;
        String sort = mIsSortedDescending ? "descending" : "ascending";
        updateFilter("sort", sort);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        // Zero or negative counts fall back to the default: setCount(0) stores 20, while
        // setCount(5) stores 5.
        if (count <= 0) {
            mCount = COUNT;
            Meldelix.log(Log.WARN, LOG_TAG, "Filter count is less than zero, default of " + COUNT + "will be used");
        } else {
            mCount = count;
        }

        updateFilter("count", mCount);
    }

    /**
     * put replaces any earlier value for the key, which is how the setters overwrite; a failure is
     * only logged.
     */
    protected void updateFilter(String key, Object value) {
        try {
            mFilter.put(key, value);
        } catch (JSONException e) {
            Meldelix.log(Log.WARN, LOG_TAG, "Failed to update leaderboard filter due to JSON exception: " + e.toString());
        }
    }

    /**
     * Returns the same object the setters keep changing, so later setter calls show up in it.
     */
    protected JSONObject getFilter() {
        return mFilter;
    }
}
