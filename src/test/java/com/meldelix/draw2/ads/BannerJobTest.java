/*
 * Seeds one banner ad slot on the server, starts the main screen and checks each tab's banner
 * wrapper in turn: games, then feed, then gallery. For the games tab it follows the banner's
 * private fields by reflection down to the creative's WebView, finds the seeded image URL in the
 * loaded HTML, and plays the page-finished callback so the banner attaches that view. The feed and
 * gallery checks count selectAds requests before opening each tab, so only a new request passes,
 * and assertStrip checks the layout every time.
 */
package com.meldelix.draw2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The banners of the app's own screens: the games, feed and gallery tabs', from the matches zone's slot. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    /**
     * Every tab here is served from this one slot; requests counts only requests that name it.
     */
    private static final String SLOT = "MOB_DS2_BAN_MATCHES";

    @Test
    public void gamesFeedAndGalleryTabsRequestAndShowTheirBanners() throws Exception {
        StandInServer.ensureStarted();
        // One creative with one content item: an image URL payload sized 320 by 50, the slot's own
        // size.
        JSONObject content = new JSONObject().put("id", 1).put("class", "content").put("payloadType", "URL")
                .put("payload", "https://static.example/matches-banner.png").put("width", 320).put("height", 50);
        JSONObject creative = new JSONObject().put("id", 2).put("type", "IMAGE")
                .put("redirect", "https://www.obrorio.com/dispatch/redirect").put("contents", new JSONArray().put(content));
        StandInServer.seedAdSlot(SLOT, new JSONObject().put("type", "banner").put("height", 50).put("width", 320)
                .put("lineItems", new JSONArray().put(new JSONObject().put("id", 3).put("creatives", new JSONArray().put(creative)))));
        // ban plus the nano clock gives a user id no other run shares.
        MainActivity main = Draw2TestSupport.startMain("ban" + System.nanoTime(), "bea");

        // The games tab's banner sits in its wrapper, asks the ad engine for the slot and shows the seeded creative.
        ViewGroup games = wrapperBeside(main.findViewById(R.id.turn_list_view));
        // Needs both a request for the slot and a BannerView as the wrapper's first child, waiting
        // up to the 20000 limit.
        assertTrue("no banner request", Draw2TestSupport.waitFor(() -> requests() >= 1 && games.getChildAt(0) instanceof BannerView, 20000));
        BannerView banner = (BannerView) games.getChildAt(0);
        // field searches superclasses for these private names, so a renamed field fails with
        // IllegalArgumentException.
        Object controller = field(banner, "mAdContainerDelegate");
        // A non-null queued adapter means the creative was fetched and given a web view.
        assertTrue("no creative", Draw2TestSupport.waitFor(() -> field(controller, "mQueuedCreativeAdapter") != null, 20000));
        WebView page = field(field(controller, "mQueuedCreativeAdapter"), "mWebView");
        // The creative is loaded as HTML data whose text embeds the seeded image URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("https://static.example/matches-banner.png"));
        // What a real web view does when the creative's page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Only after onPageFinished does the banner hold that web view as its single child.
        assertTrue("banner not shown", Draw2TestSupport.waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) == page, 20000));
        assertStrip(games, main.findViewById(R.id.turn_list_view));

        // The feed tab's banner takes its place when the user opens that tab.
        int before = requests();
        Draw2TestSupport.openTab(main, 1);
        ViewGroup feed = wrapperBeside(main.findViewById(R.id.social_feed_list_view));
        assertTrue("no feed banner", Draw2TestSupport.waitFor(() -> requests() > before && feed.getChildAt(0) instanceof BannerView, 20000));
        // Opening the feed tab empties the games wrapper, so the banner isn't left in both.
        assertEquals(0, games.getChildCount());
        assertStrip(feed, main.findViewById(R.id.social_feed_list_view));

        // And the gallery tab's.
        int beforeGallery = requests();
        Draw2TestSupport.openTab(main, 2);
        ViewGroup gallery = wrapperBeside(main.findViewById(R.id.gallery_gridview));
        assertTrue("no gallery banner", Draw2TestSupport.waitFor(() -> requests() > beforeGallery && gallery.getChildAt(0) instanceof BannerView, 20000));
        assertStrip(gallery, main.findViewById(R.id.gallery_gridview));
    }

    /** The banner shows as a strip under the list (a banner's 50 px), and the list keeps the rest of its tab. */
    private static void assertStrip(ViewGroup wrapper, View list) {
        // The banner is 50 high like the creative, while the list stays over 100 high and ends at
        // or above the wrapper's top, so the banner doesn't cover it.
        assertTrue("the banner takes the list's room", Draw2TestSupport.waitFor(() -> wrapper.getChildAt(0).getHeight() == 50
                && list.getHeight() > 100 && list.getBottom() <= wrapper.getTop(), 5000));
    }

    /** The banner wrapper in the same screen as the list. */
    private static ViewGroup wrapperBeside(View list) {
        // Searched from the list's parent, so each tab finds its own wrapper although all share
        // the id.
        return (ViewGroup) ((View) list.getParent()).findViewById(R.id.burstly_wrapper);
    }

    /** The selectAds requests the stand-in ad engine got for the slot. */
    private static int requests() {
        // Counts requests whose args.adSlotNames array, as text, contains the slot name.
        return (int) StandInServer.selectAdsRequests().stream()
                .filter(r -> r.optJSONObject("args").optJSONArray("adSlotNames").toString().contains(SLOT)).count();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // Walks from the object's class up through its superclasses, returning the first field of
        // that name found.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }
}
