/*
 * Exercises DebugMenuActivity after a login. Its StoreKey entry opens a dialog whose text must
 * reach a blob key on StandInServer, and its RouterActivity entry opens the routes list. The test
 * checks that the routes list holds the user's profile route and a chat route, then clicks the
 * about route and expects MainActivity started with that route while the router finishes.
 */
package com.meldelix.draw2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The debug menu (opened as the main screen's logo opens it) and the routes list it leads to. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /**
     * Finds an entry by comparing the given text with each adapter item using equals, and throws
     * AssertionError naming the entry when none matches.
     */
    private static void click(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(adapter.getItem(i))) {
                // The shadow clicks by position, so the list needs no laid-out rows here.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    @Test
    public void debugMenuStoresABlobAndOpensTheRoutesList() throws Exception {
        String me = DataJobSupport.login("debugger");
        DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();

        click(menu.getListView(), "StoreKey");
        // The most recent dialog is the one the StoreKey click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.blob_value_edit)).setText("drawn by hand");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataJobSupport.await("the debug blob", () -> {
            // Only the first key ending in the user's id, the id again and ":debug" is checked;
            // the wait ends when its value contains the typed text.
            for (String key : StandInServer.keys("blob/")) {
                if (key.endsWith("/" + me + "/" + me + ":debug")) {
                    return String.valueOf(StandInServer.get(key)).contains("drawn by hand");
                }
            }
            return false;
        });

        click(menu.getListView(), "RouterActivity");
        Intent routes = shadowOf(menu).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), routes.getComponent().getClassName());
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, routes).setup().get();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < router.getListAdapter().getCount(); i++) {
            shown.add(router.getListAdapter().getItem(i));
        }
        assertTrue(shown.toString(), shown.contains("app://profile/" + me) && shown.contains("app://chat/31236349543"));

        int about = shown.indexOf("app://account/about");
        ListView list = router.getListView();
        // ListView.performItemClick needs the row view itself; laying the list out 100000 px tall
        // makes every row a child, with the first at index 0, so child index equals item position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        list.performItemClick(list.getChildAt(about), about, about);
        Intent main = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("app://account/about", main.getStringExtra("route"));
        // The router finishes itself after handing the route to MainActivity.
        assertTrue(router.isFinishing());
    }
}
