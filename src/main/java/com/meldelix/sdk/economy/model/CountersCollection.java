package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.localstorage.LocalStorage;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of all counters maintained by the system, grouped by day.
 */
@SuppressWarnings("PMD.DataClass")
public class CountersCollection {

    private static final String LOG_TAG = CountersCollection.class.getSimpleName();

    /**
     * Keyed by "yyyy-MM-dd" day, then counter name, to the summed value for that day.
     */
    private Map<String, Map<String, Integer>> mCollection = new HashMap<String, Map<String, Integer>>();

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the collection lock.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public CountersCollection() {

    }

    /**
     * Adds a list of counter entries to the collection. Any counter of the same
     * name and day will be aggregated by adding its values together.
     *
     * @param counters List of counters to add to the current counters
     *                 collection.
     */
    public void addAll(final List<Counter> counters) {
        synchronized (mCollection) {
            // For every new counter in the incoming collection of counters...
            for (Counter counter : counters) {
                // The day comes from the default time zone, so one instant can fall on different
                // days on different devices.
                String dateKey = mDateFormat.format(counter.getDate());
                EconomyLog.i(LOG_TAG, "counter :: Date-key " + dateKey);
                String counterName = counter.getName();
                if (mCollection.containsKey(dateKey)) {
                    if (mCollection.get(dateKey).containsKey(counterName)) {
                        // Values add up for the same name and day, e.g. 2 then 3 gives 5; int sums
                        // can overflow.
                        final int counterValue = mCollection.get(dateKey).get(counterName) + counter.getValue();
                        // ...and if the current counters collection already has
                        // a counter with the same name ...
                        mCollection.get(dateKey).put(counterName, counterValue);
                    } else {
                        final int counterValue = counter.getValue();
                        mCollection.get(dateKey).put(counterName, counterValue);
                    }
                } else {
                    final int counterValue = counter.getValue();
                    final Map<String, Integer> perDayMap = new HashMap<String, Integer>();
                    perDayMap.put(counterName, counterValue);
                    mCollection.put(dateKey, perDayMap);
                }
            }
        }

        // Runs outside the lock, after every counter has been merged.
        LocalStorage.getInstance().getInMemoryCache().clearReadyToSyncCounters();

    }

    /**
     * Empties the list of counters in the collection.
     */
    public void clearAll() {
        synchronized (mCollection) {
            mCollection.clear();
        }
    }

    public void loadCountersFromMap(final Map<String, Map<String, Integer>> counters) {
        synchronized (mCollection) {
            // Whole days are replaced, not merged, so incoming counters for an existing date
            // discard that date's current values.
            mCollection.putAll(counters);
        }
    }

    public Map<String, Map<String, Integer>> getCountersCollection() {
        synchronized (mCollection) {
            // The outer map and each per-day map are copied, so later adds do not change the
            // returned maps.
            final Map<String, Map<String, Integer>> copy = new HashMap<String, Map<String, Integer>>();
            for (Map.Entry<String, Map<String, Integer>> entry : mCollection.entrySet()) {
                copy.put(entry.getKey(), new HashMap<String, Integer>(entry.getValue()));
            }
            return copy;
        }
    }

    public boolean isEmpty() {
        synchronized (mCollection) {
            return mCollection.isEmpty();
        }
    }

    /**
     * Makes a JSON object out of the counters collection. Each date key maps
     * to an object of counter names and their values.
     *
     * @return the counters collection as JSON
     */
    public JSONObject toJson() {
        synchronized (mCollection) {
            EconomyLog.i(LOG_TAG, "counter :: TO_JSON METHOD");
            JSONObject json = new JSONObject();

            for (String dateKey : mCollection.keySet()) {

                Map<String, Integer> counters = mCollection.get(dateKey);
                JSONObject entryJson = new JSONObject(counters);

                try {
                    json.put(dateKey, entryJson);
                } catch (JSONException e) {
                    EconomyLog.i(LOG_TAG, "counter :: FAILED TO GET JSON");
                    // A failed put is turned into an unchecked exception, so callers get no
                    // partial JSON.
                    throw new IllegalStateException("Failed to instantiate counters JSON", e);
                }
            }
            return json;
        }
    }

}
