/*
 * Hosts EditProfileFragment, which the layout declares, and routes activity results to it. Request
 * code 1007 with result code 1 starts fetchUniversalPlayer on AuthManager, with a listener bound
 * to this activity and the fragment. Request code 1008 with RESULT_OK carries a picked picture,
 * which either resets the profile picture or sets it from a feed item id.
 */
package com.meldelix.draw2.ui.profile;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.draw2.AuthManager;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.EditProfileAuthListener;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;

public class EditProfileActivity
        extends BaseActivity
{
    private static final String TAG = EditProfileActivity.class.getSimpleName();
    private EditProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_profile_activity);

        // Replaces the action bar background and icon with this screen's header drawables.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setIcon(R.drawable.header_pencil_states);

        profileFragment = (EditProfileFragment) getSupportFragmentManager().findFragmentById(R.id.edit_profile_fragment);
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_profile, R.string.key_profile_edit_profile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is looked up at result time, so the instance currently attached is the one
        // that gets the result.
        EditProfileFragment fragment = (EditProfileFragment)getSupportFragmentManager().findFragmentById(R.id.edit_profile_fragment);

        if ( requestCode == 1007 ) {
            // This compares against the literal 1, not RESULT_OK, which is -1.
            if( resultCode == 1 ) {
                AuthManager.getInstance().fetchUniversalPlayer(requestCode, resultCode, new EditProfileAuthListener(this, fragment));
            }
        } else if( resultCode == RESULT_OK && requestCode == 1008) {
            // Picked a picture to use as the profile image.
            String feedItemId = data.getStringExtra("selectedFeedUri");
            // A 1008 OK result must carry data. When the "selectedFbPhoto" flag is set, the
            // picture is reset instead of using the feed id.
            boolean badFacebookPhoto = data.getBooleanExtra("selectedFbPhoto", false);

            if( badFacebookPhoto ) {
                fragment.resetProfilePicture();
            } else {
                fragment.setProfilePicture(feedItemId);
            }
        }
    }
}
