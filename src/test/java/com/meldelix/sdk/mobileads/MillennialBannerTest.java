/*
 * Seeds a banner slot whose only line item is a third-party creative with providerId "millennial",
 * builds the banner in a Robolectric activity and waits until the recording delegate logs its
 * display. It then checks, inside the banner's controller, that the chosen creative adapter is a
 * MillennialBannerCreativeAdapter. It also checks that the MMAdView placed as the banner's first
 * child carries the content's vendorIntegrationCode as its mApid and is shown. tearDown stops the
 * ads SDK after each test so a started SDK does not carry into the next one.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.millennialmedia.android.MMAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MillennialBannerTest {

    @After
    public void tearDown() throws Exception {
        AdsTestSupport.stopAds();
    }

    /** A third-party banner line item of provider "millennial" is loaded by Millennial's ad view, which is then shown. */
    @Test
    public void millennialBannerLoadsAndShowsItsAdView() throws Exception {
        AdsTestSupport.startAds();
        final String slot = AdsTestSupport.uniqueSlot("MOB_DS2_BAN_MM");
        JSONObject content = new JSONObject().put("class", "thirdParty").put("vendorIntegrationCode", "mm-apid");
        JSONObject lineItem = AdsTestSupport.lineItem("THIRDPARTY", content);
        // The providerId on the first creative is the only thing tying this generic THIRDPARTY
        // line item to the adapter that the assertion below expects.
        lineItem.getJSONArray("creatives").getJSONObject(0).put("providerId", "millennial");
        AdsTestSupport.seedSlot(slot, "banner", lineItem);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView bannerView = MeldelixAdsManager.createBannerView(activity, slot);
        final List<String> events = new ArrayList<String>();
        bannerView.setDelegate(new BannerTest.RecordingBannerDelegate(events));
        activity.setContentView(bannerView);
        // The view is put in the activity before onViewShown so the ad view that ends up inside it
        // has a visible parent when isShown is checked.
        bannerView.onViewShown();

        AdsTestSupport.waitFor("the Millennial banner to be displayed", new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("displayed " + slot);
            }
        });
        BannerController controller = (BannerController) bannerView.mAdContainerDelegate;
        assertTrue(controller.mCreativeAdapter instanceof MillennialBannerCreativeAdapter);
        MMAdView adView = (MMAdView) bannerView.getChildAt(0);
        // The vendorIntegrationCode seeded in the content, "mm-apid", must come out unchanged as
        // the ad view's mApid field.
        assertEquals("mm-apid", AdsTestSupport.field(adView, "mApid"));
        assertTrue(adView.isShown());
    }
}
