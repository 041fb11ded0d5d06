package com.meldelix.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.PatchRunnable;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.net.DependencyManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's patcher fetches the runtime setup that the static host holds, and the shop reads its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class StaticHostPatchTest {

    @BeforeClass
    public static void startServer() {
        // Runs once, before any test, so that the server is up before the app first asks it for
        // anything.
        StandInServer.ensureStarted();
    }

    @Test
    public void patchBringsTheServedSetupIntoTheShop() throws Exception {
        // Starts from the default setup and overwrites its "values" object, so that
        // userCache.expireUser (60) exists for the later wait to detect.
        JSONObject setup = new JSONObject(StaticContent.SETUP).put("values", new JSONObject()
                .put("aboutUrls", new JSONObject()).put("userCache", new JSONObject().put("expireUser", 60)));
        // Renames the entry at index 4 of shopProducts, so that its name can only come from the
        // served copy; the assertions below expect this entry to have key "marker" and type
        // "tool".
        setup.getJSONArray("shopProducts").getJSONObject(4).put("name", "Served marker");
        StandInServer.putSetup("en", setup);
        // As on a device whose external files dir exists (the app then patches into it): its storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SomethingApplication app = SomethingApplication.getInstance();
        app.runWhenReady(null);
        // Order matters here: the patch is run only after the startup has loaded the config, or
        // after the wait fails at 20000 ms.
        assertTrue("config.json was not loaded", Draw2TestSupport.waitFor(() -> DependencyManager.getInstance().getConfig() != null, 20000));

        // The patch is called directly on the test thread, but the next check still polls for up
        // to 20000 ms until the setup values hold the served expireUser key.
        new PatchRunnable(app).run();
        assertTrue("the patch brought no setup", Draw2TestSupport.waitFor(() -> DependencyManager.getInstance().getValuesFromSetup() != null
                && DependencyManager.getInstance().getValuesFromSetup().containsKey("userCache.expireUser"), 20000));
        SMShopProductVO marker = SomethingApplication.getDataManager().getShopModel().getProductByKey("marker");
        assertEquals("Served marker", marker.getName());
        assertEquals("tool", marker.type.key);
    }
}
