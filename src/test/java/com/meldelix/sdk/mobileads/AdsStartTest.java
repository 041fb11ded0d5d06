/*
 * Checks that starting the ads SDK registers the device anonymously. After start, the test waits
 * until the app's shared preferences hold an anonymous user id and StandInServer holds at least
 * one token. It then confirms that one of those tokens belongs to an account with that user id.
 * tearDown stops the SDK after each test.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.meldelix.standin.StandInServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /** Start registers the device anonymously with the server and gets a session for the app. */
    @Test
    public void startSignsInAnonymously() throws Exception {
        final Application app = AdsTestSupport.startAds();
        assertTrue(MeldelixAdsManager.wasStarted());

        AdsTestSupport.waitFor("an anonymous user", new Callable<Boolean>() {
            public Boolean call() {
                return app.getSharedPreferences("meldelix_api_data", Context.MODE_PRIVATE).getString("meldelix_anonymous_user", null) != null
                        && !StandInServer.keys("dapi/token/").isEmpty();
            }
        });
        // Each token names a zid whose account is looked up and compared by userId, so the test
        // passes if any token belongs to the registered user, not only the first.
        String userId = app.getSharedPreferences("meldelix_api_data", Context.MODE_PRIVATE).getString("meldelix_anonymous_user", null);
        boolean tokenForUser = false;
        for (String key : StandInServer.keys("dapi/token/")) {
            JSONObject token = (JSONObject) StandInServer.get(key);
            JSONObject account = (JSONObject) StandInServer.get("dapi/account/" + token.optString("zid"));
            tokenForUser |= account != null && userId.equals(account.optString("userId"));
        }
        assertTrue("the server issued a session to the registered device user", tokenForUser);
        // A fresh start leaves the incentivized opt-in unset.
        assertEquals(MeldelixAdsManager.IncentivizedOptInValue.IncentivizedOptInUnset, MeldelixAdsManager.getIncentivizedOptIn());
    }
}
