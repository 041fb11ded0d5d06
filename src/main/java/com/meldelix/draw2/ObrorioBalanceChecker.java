/*
 * Talks to the obrorio balance service for one currency id and one session id. fetchBalance reads
 * a JSON balance and caches it for the number of seconds the server gives in seconds_valid.
 * consumeBalance sends the balance fields back to mark them as used, and queryInterstitial asks a
 * second service whether an interstitial exists. startPolling runs a BalanceFetchTask at once and
 * again through Timer and RetryTask. Those tasks read slotName, listener and retryTimer directly
 * and report through BalanceListener. The network methods block, and here they are called from
 * AsyncTask background threads.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.JsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ObrorioBalanceChecker {
    private String sessionId;
    private String currencyId;
    String slotName;
    BalanceListener listener;

    /**
     * Seconds since the epoch when cachedBalance was stored; 0 means nothing is cached.
     */
    private long cachedAt;
    /**
     * Cache lifetime in seconds, copied from the server's seconds_valid.
     */
    private long cachedTtl;
    private Map<String, Object> cachedBalance;

    /**
     * Written by AvailabilityTask from a background thread.
     */
    protected boolean interstitialReady;

    /**
     * Advanced by scheduleRetry and reset to 0 by startPolling.
     */
    private int attempts;
    /**
     * Delay in seconds; startPolling sets it to 2, and each scheduled retry triples it before use.
     */
    private int retryDelay;
    /**
     * The last timer scheduled; BalanceFetchTask cancels it after a successful award.
     */
    Timer retryTimer;

    /**
     * Create an instance with the given vic id and sid.
     *
     * @param currencyId the id of the currency you wish to use as a reward for obrorio
     * @param sessionId the session (userid) to reward for completing a obrorio offer
     */
    public ObrorioBalanceChecker(String currencyId, String sessionId) {
        this.sessionId = sessionId;
        this.currencyId = currencyId;
    }

    /**
     * Fetch the current balance info from the api.
     *
     * @return a map (hash) containing the results or null
     */
    public Map<String, Object> fetchBalance() {
        String urlStr;
        BufferedReader reader;
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // Whole seconds, the same unit as cachedAt and cachedTtl.
        long timeNow = new Date().getTime() / 1000;
        long ttl;
        // A cache hit needs both a stored time and a non-zero TTL. Example: stored at 1000 with a
        // TTL of 60, a call at 1059 returns the cache and a call at 1060 fetches again.
        if (cachedAt != 0 && cachedTtl != 0 && (timeNow - cachedAt < cachedTtl)) {
            // The cached map object itself is returned, so changes that consumeBalance makes to
            // cachedBalance show up in it.
            resultMap = cachedBalance;
        } else {
            try {
                urlStr = "https://www.obrorio.com/api/balance/?vic="+currencyId+"&sid="+sessionId;
                HttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(urlStr);
                HttpResponse resp = client.execute(getRequest);
                HttpEntity ent = resp.getEntity();

                // With no response entity, an empty map is returned and the cache is left as it
                // was.
                if (ent != null) {
                    InputStream inStream = ent.getContent();
                    reader = new BufferedReader(new InputStreamReader(inStream));
                    // Only the first line of the response body is parsed as the JSON object.
                    String result = reader.readLine();
                    inStream.close();
                    JSONObject jsonBalance = new JSONObject(result);
                    Iterator keyIterator = jsonBalance.keys();

                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        resultMap.put(key, jsonBalance.get(key));
                    }

                    // A missing or non-integer seconds_valid throws here, before anything is
                    // cached, and the catch turns that into a null result.
                    ttl = (Integer)resultMap.get("seconds_valid");
                    cachedBalance = resultMap;
                    cachedTtl = ttl;
                    cachedAt = timeNow;
                }
            } catch (Exception exc) {
                // Any network, parse or cast failure returns null, which BalanceFetchTask treats
                // as zero.
                return null;
            }
        }

        return resultMap;
    }

    public boolean consumeBalance(Map<String, Object> balance) {
        Integer availableBalance = (Integer) balance.get("balance");

        // A map without a balance key has nothing to consume.
        if (availableBalance == null) {
            return false;
        }

        // A zero balance needs no server call and counts as consumed.
        if (availableBalance == 0) {
            return true;
        }

        // make request to balance, telling it not to do it again.
        String urlStr = "https://www.obrorio.com/api/balance/?vic=" + currencyId + "&sid=" + sessionId;

        // Every field in the given map, including balance, is appended as a query parameter using
        // its string value. For example, a balance of 5 adds &balance=5.
        for (String key : balance.keySet()) {
            urlStr += "&" + key + "=" + balance.get(key);
        }

        HttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(urlStr);
        try {
            HttpResponse resp = client.execute(getRequest);
            InputStream inStream;
            BufferedReader reader;
            HttpEntity ent = resp.getEntity();
            if (ent != null) {
                inStream = ent.getContent();
                reader = new BufferedReader(new InputStreamReader(inStream));
                String result = reader.readLine();
                inStream.close();

                // Only a first line of exactly "1" counts as success.
                if (result != null && result.equals("1")) {
                    // Zeroing the cached copy stops a fetch within the TTL from reporting the same
                    // balance again.
                    cachedBalance.put("balance", 0);
                    return true;
                }
            }
        } catch (Exception exc) {
            // A network failure reports the balance as not consumed.
            return false;
        }
        return false;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setListener(BalanceListener listener) {
        this.listener = listener;
    }

    public void checkAvailability() {
        new AvailabilityTask(this).execute();
    }

    public void pollBalance() {
        new BalanceFetchTask(this).execute();
    }

    /**
     * Resets the counter and the base delay before the first poll.
     */
    public void startPolling() {
        attempts = 0;
        retryDelay = 2;
        scheduleRetry();
    }

    /**
     * Each call polls once and then adds two to attempts, one before the check and one in the
     * check's post-increment. Traced from startPolling: the first call polls, attempts goes from 0
     * to 1, the check sees 1 and leaves 2, the delay goes from 2 to 6, and a retry is set for 6000
     * ms. The retry polls, the check sees 3, and no further timer is scheduled.
     */
    public void scheduleRetry() {
        pollBalance();
        attempts++;
        if (attempts++ >= 3) {
            return;
        }
        retryDelay = retryDelay * 3; // 3 gives 2, 6 , 18, 54, 162...
        retryTimer = new Timer();
        // The delay is converted from seconds to milliseconds for Timer.schedule. RetryTask then
        // calls scheduleRetry on the timer's own thread.
        retryTimer.schedule(new RetryTask(this), retryDelay * 1000);
    }

    /**
     * Called from AvailabilityTask. Returns true only when the JSON reply parses to an object with
     * a non-empty url.
     */
    final boolean queryInterstitial() {
        // Locale.ENGLISH keeps the formatting the same whatever the device locale is.
        String urlStr = String.format(Locale.ENGLISH, "https://geo.tp-cdn.com/api/interstitial/v1/?vic=%s&sid=%s",
                currencyId, sessionId);
        InputStream responseStream;
        URL url;

        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // A connection failure is logged and reported as no interstitial.
            responseStream = url.openConnection().getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        final Reader reader = new InputStreamReader(responseStream);
        final InterstitialResponse interstitial = JsonHelper.createGson().fromJson(reader, InterstitialResponse.class);

        if ((interstitial != null) && (interstitial.url != null) && !interstitial.url.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
