/*
 * Shows a profile screen and provides openProfile, which decides how to reach it. openProfile does
 * nothing for a null or empty identifier, or while the parental lock is activated. Identifiers
 * that begin with "#", and users already in the cache, open this activity directly with the
 * identifier and feed type 2. Any other identifier shows a loading message and requests the user,
 * and ProfileUserCacheCallback continues from there.
 */
package com.meldelix.draw2.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldelix.draw2.ActivityInstanceLimiter;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ProfileUserCacheCallback;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;

public class ProfileActivity extends ActivityInstanceLimiter {
    private static final String TAG8 = ProfileActivity.class.getSimpleName();

    public static String EXTRA_IDENTIFIER = "identifier";
    public static String EXTRA_FEED_TYPE = "feed_type";

    /**
     * Returns the class's simple name.
     */
    public static String trimInstances() {
        return TAG8;
    }

    @Override
    protected String getScreenTitle() {
        // The title is empty.
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);
    }

    static public void openProfile(Context context, String identifier) {
        if ( (identifier != null) && !identifier.isEmpty() && !SMParentalControlModel.getInstance().isActivated() ) {

            if (identifier.startsWith("#") || (SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(identifier) != null)) {
                Intent i = new Intent(context, ProfileActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                i.putExtra(ProfileActivity.EXTRA_IDENTIFIER, identifier);
                // Feed type 2 is put as an int extra under EXTRA_FEED_TYPE.
                i.putExtra(ProfileActivity.EXTRA_FEED_TYPE, 2);
                context.startActivity(i);
            } else {
                // The progress message is set only when the context is a BaseActivity.
                if (context instanceof  BaseActivity) {
                    ((BaseActivity)context).setProgressMessage(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
                }
                // The callback gets the context and identifier so it can continue once the user
                // has loaded.
                SomethingApplication.getDataManager().getUserCacheModel().getUser(identifier, new ProfileUserCacheCallback(context, identifier));
            }

        }

    }
}
