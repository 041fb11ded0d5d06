package com.meldelix.draw2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldelix.draw2.Draw2TestSupport;
import com.meldelix.draw2.RowTexts;
import com.meldelix.draw2.activity.MainActivity;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.standin.StandInServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing the profile from the Me tab: a drawing of the user's own as its picture, then a new name and bio. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileJobTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    static JSONObject user(String userId) {
        return (JSONObject) StandInServer.get("users/" + userId);
    }

    @Test
    public void pictureFromOwnDrawingThenNameAndBioAreSaved() throws Exception {
        String me = String.valueOf(49000000 + System.nanoTime() % 1000000);
        String drawing = Draw2TestSupport.seedDrawing(me, "my sun", System.currentTimeMillis() - 60000);
        MainActivity main = Draw2TestSupport.startMain(me, "ann" + me);
        Draw2TestSupport.openTab(main, 3);
        assertTrue(Draw2TestSupport.waitFor(() -> main.findViewById(R.id.me_edit_profile).hasOnClickListeners(), 10000));
        main.findViewById(R.id.me_edit_profile).performClick();
        Intent intent = Draw2TestSupport.nextStartedActivity(5000);
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // The account cell's title and detail ("Signed in as ...") read apart.
        RowTexts.assertApart(edit.findViewById(R.id.edit_profile_msc));

        edit.findViewById(R.id.edit_profile_change_image).performClick();
        Intent chooserIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ProfileImageSelectorActivity.class.getName(), chooserIntent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ProfileImageSelectorActivity.class, chooserIntent).setup().get();
        ListView drawings = (ListView) chooser.findViewById(R.id.chooser_list);
        assertTrue(Draw2TestSupport.waitFor(() -> {
            ListAdapter adapter = Draw2TestSupport.adapterOf(drawings);
            return adapter != null && adapter.getCount() == 1;
        }, 15000));
        View row = Draw2TestSupport.adapterOf(drawings).getView(0, null, drawings);
        ((ViewGroup) row).getChildAt(0).findViewById(R.id.feed_item_image).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_button).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(drawing, shadowOf(chooser).getResultIntent().getStringExtra("selectedFeedUri"));
        shadowOf(edit).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(Draw2TestSupport.waitFor(() -> user(me).optString("profileUrl").startsWith("https://share.draw2.example/files/none"), 15000));

        Draw2TestSupport.type(edit, R.id.edit_profile_name, "Annie");
        Draw2TestSupport.type(edit, R.id.edit_profile_bio, "I draw suns");
        edit.findViewById(R.id.edit_profile_save_button).performClick();
        assertTrue(Draw2TestSupport.waitFor(() -> "Annie".equals(user(me).optString("displayName")), 15000));
        assertEquals("I draw suns", user(me).optString("bio"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void thePictureCellShowsItsOwnLayoutOnly() throws Exception {
        String me = String.valueOf(49000000 + System.nanoTime() % 1000000);
        MainActivity main = Draw2TestSupport.startMain(me, "bea" + me);
        Draw2TestSupport.openTab(main, 3);
        assertTrue(Draw2TestSupport.waitFor(() -> main.findViewById(R.id.me_edit_profile).hasOnClickListeners(), 10000));
        main.findViewById(R.id.me_edit_profile).performClick();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, Draw2TestSupport.nextStartedActivity(5000)).setup().get();
        // One picture, title and chevron, with no default settings-cell views left under them.
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.edit_profile_change_image)).getChildCount());
    }
}
