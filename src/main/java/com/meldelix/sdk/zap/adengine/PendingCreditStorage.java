package com.meldelix.sdk.zap.adengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.zap.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.zap.model.IncentivizedCredit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is a process-wide store of pending incentivized credits keyed by reward claim. It is
 * mirrored in memory for immediate reads and written through to SharedPreferences on a background
 * thread.
 */
public class PendingCreditStorage {

    private static final String LOG_TAG = PendingCreditStorage.class.getSimpleName();

    private static final String SHARED_PREFS = "adengine_pendingcredits";
    private static PendingCreditStorage sStorage;

    private final Map<String, IncentivizedCredit> mCredits;

    /**
     * This lock serializes the background preference edits. Each edit writes the claim's current
     * in-memory state, so the last edit to commit for a claim matches memory.
     */
    Object mWriteLock = new Object();
    SharedPreferences mPrefs;

    PendingCreditStorage( Context context ) {
        mPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        // The in-memory map is loaded once from preferences at construction, and every later read
        // comes from memory.
        mCredits = readCredits();
    }

    /**
     * This method is synchronized so that only one instance is ever created. Only the first
     * caller's context is used.
     */
    public static synchronized PendingCreditStorage getSharedStorage(Context context) {
        if ( sStorage == null )
            sStorage = new PendingCreditStorage(context);

        return sStorage;
    }

    public List<IncentivizedCredit> getPendingCredits() {
        // Defensive copy to allow the data to change while the caller uses the list
        synchronized (mCredits) {
            // The copy is made under the map lock, so iterating it cannot race with saveCredit or
            // removeCredit.
            return new ArrayList<IncentivizedCredit>(mCredits.values());
        }
    }

    public String getPendingCreditsAsJson() {
        List<IncentivizedCredit> credits = getPendingCredits();
        JSONArray json = new JSONArray();
        for (IncentivizedCredit credit : credits) {
            json.put(credit.toJson());
        }

        return json.toString();
    }

    public void saveCredit(String rewardClaim, String adSlotName, String impressionId) {
        try {
            saveCredit(new IncentivizedCredit(rewardClaim, adSlotName, impressionId));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing IncentivizedCredit", e);
        }
    }

    /**
     * Saves a reward claim to be cached for future use.
     */
    public void saveCredit(final IncentivizedCredit credit) {
        // A credit without a reward claim is ignored, because the claim is the key in both stores.
        if ((credit == null) ||
                (TextUtils.isEmpty(credit.getRewardClaim()))) {
            return;
        }

        // Always do the in memory store -- this allows consumers of this class to save a credit,
        // retrieve it to be used as the parameter to a core call (thus preventing another credit
        // store retrieval before persisting) and then persist it asynchronously.

        synchronized (mCredits) {
            // Store in memory
            mCredits.put(credit.getRewardClaim(), credit);
        }

        // Persist to shared preferences
        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
            public void run() {
                synchronized (mWriteLock) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // The preference key is the reward claim and the value is the credit's JSON,
                    // which is the layout readCredits expects.
                    writeCurrentCredit(editor, credit.getRewardClaim());
                    editor.commit();
                }
            }
        });
    }

    public void removeCredit(String rewardClaim) {
        try {
            removeCredit(new IncentivizedCredit(rewardClaim));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error parsing IncentivizedCredit", e);
        }
    }
    /**
     * Removes a reward claim from the persistent store after it's been used to grant an incentive.
     * @param claim Claim containing the reward to remove.
     */
    public void removeCredit(final IncentivizedCredit claim) {

        if (claim == null || TextUtils.isEmpty(claim.getRewardClaim())) {
            return;
        }

        // Always remove from the in memory store first to prevent another ad request from
        // locking the claim until it's fully removed from persistent store.
        synchronized (mCredits) {
            // Remove from memory store
            mCredits.remove(claim.getRewardClaim());
        }

        // Remove from persistent store
        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
            public void run() {
                synchronized (mWriteLock) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    writeCurrentCredit(editor, claim.getRewardClaim());
                    editor.commit();
                }
            }
        });
    }

    private void writeCurrentCredit(SharedPreferences.Editor editor, String rewardClaim) {
        IncentivizedCredit current;
        synchronized (mCredits) {
            current = mCredits.get(rewardClaim);
        }
        if (current != null) {
            editor.putString(rewardClaim, current.toJsonString());
        } else {
            editor.remove(rewardClaim);
        }
    }

    /**
     * Retrieves claims from SharedPreferences where they are persisted
     */
    Map<String, IncentivizedCredit> readCredits() {
        Map<String, IncentivizedCredit> output = new HashMap<String, IncentivizedCredit>();

        Map<String, ?> prefMap = mPrefs.getAll();

        // getAll may return null if anything goes wrong with retrieving the shared prefs
        if (prefMap != null) {

            // The stored key is the reward claim
            for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Entries that are not strings are skipped, and so are entries whose JSON cannot
                // be parsed, so one bad entry does not block the others.
                if (value instanceof String) {
                    IncentivizedCredit jsonClaim;

                    try {
                        jsonClaim = new IncentivizedCredit((String) value);

                        // Store the claim keyed on the reward claim
                        output.put(key, jsonClaim);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Error parsing IncentivizedCredit", e);
                    }
                }
            }
        }

        return output;
    }
}
