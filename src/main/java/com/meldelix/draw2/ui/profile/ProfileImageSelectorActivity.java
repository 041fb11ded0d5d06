/*
 * Lets the user pick one of their own drawings, or choose the option behind selectFbPhoto, as the
 * profile image, and returns that choice to the caller. It builds on the recycled-drawing chooser
 * and supplies its own title, layout, action-bar look and a self-feed adapter. Picking a feed item
 * opens a confirmation dialog whose listener receives this activity; the static selectors end the
 * screen with RESULT_OK and either a "selectedFeedUri" string or a "selectedFbPhoto" flag.
 */
package com.meldelix.draw2.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.meldelix.draw2.FeedChooserAdapter;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.ProfileImageSelectorListener;
import com.meldelix.draw2.ProfileSelfFeedAdapter;
import com.meldelix.draw2.RecycledDrawingConfirmDialog;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMFeedModel;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.recycled.RecycledDrawingChooserActivity;

public class ProfileImageSelectorActivity extends RecycledDrawingChooserActivity {

    /**
     * These static entry points give objects that hold the activity a way to call its private
     * finish methods.
     */
    public static void selectFbPhoto(final ProfileImageSelectorActivity activity) {
        activity.finishWithFbPhoto();
    }

    public static void selectFeedUri(final ProfileImageSelectorActivity activity, final String feedUri) {
        activity.finishWithFeedUri(feedUri);
    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_set_as_profile);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_image_selector_activity;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setIcon(R.drawable.header_pencil_states);
    }

    @Override
    protected FeedChooserAdapter createFeedAdapter(final ListView listView, final SMFeedModel feedModel, final String currentUserId) {
        return new ProfileSelfFeedAdapter(this, listView, feedModel, currentUserId);
    }

    @Override
    public void onFeedItemSelected(SMFeedItemVO feedItem) {
        // The pick is stored in the inherited field before the confirmation dialog opens.
        selectedFeedItem = feedItem;
        RecycledDrawingConfirmDialog dialog = new RecycledDrawingConfirmDialog(this,
                feedItem, null, new ProfileImageSelectorListener(this));
        // The shared dialog's confirm label is relabelled for the profile-image case before the
        // dialog is shown.
        SMTextView confirmButton = (SMTextView)dialog.findViewById(R.id.confirm_label);
        confirmButton.setText(LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_set_as_profile_confirm_button));
        dialog.show();
    }

    /**
     * The caller's onActivityResult receives this requestCode together with the extras set by the
     * finish methods.
     */
    public static void startForResult(final Activity hostActivity, final int requestCode) {
        Intent profileImageSelector = new Intent(hostActivity, ProfileImageSelectorActivity.class);
        hostActivity.startActivityForResult(profileImageSelector, requestCode);
    }

    private void finishWithFeedUri(final String selectedFeedUri) {
        Intent data = new Intent();
        data.putExtra("selectedFeedUri", selectedFeedUri);

        // When the activity is embedded in a parent activity, the result must be set on the
        // parent, because the parent is the activity whose result reaches the caller.
        if (getParent() == null) {
            setResult(RESULT_OK, data);
        } else {
            getParent().setResult(RESULT_OK, data);
        }

        finish();
    }

    private void finishWithFbPhoto() {
        Intent data = new Intent();
        // Carries only a true flag; no URI is returned on this path.
        data.putExtra("selectedFbPhoto", true);

        if (getParent() == null) {
            setResult(RESULT_OK, data);
        } else {
            getParent().setResult(RESULT_OK, data);
        }

        finish();
    }
}
