/*
 * Base activity for these SDK screens that also acts as the close and back delegate for their
 * fragments. Close returns ACTIVITY_RESULT_CLOSE_MSC, and onActivityResult passes that result
 * upward so a whole stack of these activities finishes together. Back only finishes the current
 * screen.
 */
package com.meldelix.sdk.msc.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public abstract class MSCBaseActivity extends FragmentActivity implements MSCBaseFragment.MSCBaseFragmentDelegate {
    public static final int ACTIVITY_REQUEST_LOBBY = 1001;
    public static final int ACTIVITY_REQUEST_FRIENDS = 1002;
    public static final int ACTIVITY_REQUEST_ADD_FRIENDS = 1003;
    public static final int ACTIVITY_REQUEST_SEARCH_FRIENDS = 1004;
    public static final int ACTIVITY_REQUEST_ALL_STATS = 1005;
    public static final int ACTIVITY_REQUEST_PROFILE = 1006;
    public static final int ACTIVITY_REQUEST_PROFILE_EDIT = 1007;
    public static final int ACTIVITY_REQUEST_PROFILE_EDIT_AVATAR = 1008;
    public static final int ACTIVITY_REQUEST_PROFILE_EDIT_LOCATION = 1009;
    public static final int ACTIVITY_REQUEST_PROFILE_EDIT_PRIVACY = 1010;
    public static final int ACTIVITY_REQUEST_PROFILE_EDIT_PASSWORD = 1011;

    public static final int ACTIVITY_REQUEST_ADD_FRIEND_INTERSTITIAL = 1007;
    public static final int ACTIVITY_REQUEST_SUGGESTED_FRIENDS_INTERSTITIAL = 1008;

    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so a parent can tell a full close from
     * an ordinary return.
     */
    public static final int ACTIVITY_RESULT_CLOSE_MSC = 5001;

    @Override
    public void onCloseButtonClicked() {
        setResult(ACTIVITY_RESULT_CLOSE_MSC);
        finish();
    }

    @Override
    public void onBackButtonClicked() {
        // No result is set here, so the parent receives RESULT_CANCELED and stays open.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A starts B, B starts C; when C closes with 5001, B finishes with 5001, and then A
        // finishes as well.
        if (resultCode == ACTIVITY_RESULT_CLOSE_MSC) {
            setResult(ACTIVITY_RESULT_CLOSE_MSC);
            finish();
        }
    }

    /**
     * Pull a string extra from the Activity's intent that started the Activity
     *
     * @param name :the name of the extra
     * @return the value found, null if not found or Activity was not started via Intent
     */
    protected String getIntentStringExtra(String name) {
        Intent intent = getIntent();
        // Returns null when there is no intent or when the extra is absent.
        return intent == null ? null : intent.getStringExtra(name);
    }
}
