/*
 * Invite landing screen that shows its own layout, then reads a "routeData" map from the launching
 * intent. When the ":method" entry is "facebook", it starts InviteFacebookActivity on top. Any
 * other value, or a missing intent, map or key, leaves only this screen shown.
 */
package com.meldelix.draw2.ui.invite;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;

import java.util.HashMap;

public class InviteMainActivity extends BaseActivity{

    private final String simpleName = InviteMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_main_activity);

        final Intent intent = getIntent();
        if (intent != null) {
            // The cast is unchecked: an extra that is serializable but not a HashMap throws
            // ClassCastException here.
            @SuppressWarnings("unchecked")
            final HashMap<String, String> routeData = (HashMap<String, String>)
                    intent.getSerializableExtra("routeData");

            if (routeData != null) {
                final String method = routeData.get(":method");
                if (method != null) {
                    if (method.equals("facebook")) {
                        // This activity is not finished, so Back from the Facebook screen returns
                        // here.
                        startActivity(new Intent(this, InviteFacebookActivity.class));
                    } else if (method.equals("contacts")) {
                        // contacts invites are not handled
                    }
                }
            }
        }
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_invite,
                R.string.key_invite_title);
    }
}
