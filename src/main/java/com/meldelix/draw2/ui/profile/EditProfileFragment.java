/*
 * Builds the edit-profile form for the current user and provides static helpers that change the
 * profile picture. onCreateView reads length limits from setup values and wires the picture cell,
 * the name and bio fields, the linked-account cell and the save button to separate listener
 * classes. Those classes reach this fragment's private state through the static getX(fragment)
 * accessors. A picture change runs setProfilePicture or resetProfilePicture, then
 * setProfileFromFeedItemId, then setProfileFromFeedItem, which derives the URL and calls
 * applyProfileUrl and can also push the URL into the current user. currentImageUrl is static and
 * shared by every instance and by the static helpers.
 */
package com.meldelix.draw2.ui.profile;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.BaseFragment;
import com.meldelix.draw2.CustomToast;
import com.meldelix.draw2.EditProfileBioTextWatcher;
import com.meldelix.draw2.EditProfileImageClickListener;
import com.meldelix.draw2.EditProfileMscClickListener;
import com.meldelix.draw2.EditProfileRetryRunnable;
import com.meldelix.draw2.EditProfileSaveClickListener;
import com.meldelix.draw2.EditProfileUpdateRunnable;
import com.meldelix.draw2.EditProfileZAuthClickListener;
import com.meldelix.draw2.ImageViewTarget;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.cells.EditProfilePictureCell;
import com.meldelix.draw2.ui.cells.UserSettingsCell;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditProfileFragment extends BaseFragment
{
    private static final String TAG = EditProfileFragment.class.getSimpleName();
    private final String className = EditProfileFragment.class.getSimpleName();
    /**
     * The three defaults are passed to MapUtils.getInt as fallbacks for the matching setup keys.
     */
    private final int defaultDisplayNameMin = 4;
    private final int defaultDisplayNameMax = 25;
    private final int defaultBioMax = 140;
    /**
     * Static, so one value is shared across instances. onCreateView seeds it from the user's
     * display image URL, and applyProfileUrl may replace it.
     */
    private static String currentImageUrl;
    private int bioMaxLength;
    private int displayNameMinLength;
    private int displayNameMaxLength;
    private String profileIdentifier;
    private SMButton saveButton;
    private EditProfilePictureCell pictureCell;
    private EditText nameEdit;
    private EditText bioEdit;
    private SMTextView bioCharCount;
    private UserSettingsCell zauthCell;
    private SMUserVO user;

    /**
     * These static accessors expose private state to the listener and runnable classes.
     * getProfileUser and getUser3 return the same field.
     */
    public static SMUserVO getProfileUser(EditProfileFragment x) {
        return x.user;
    }

    public static int getBioMaxLength(EditProfileFragment x) {
        return x.bioMaxLength;
    }

    public static SMTextView getBioCharCount(EditProfileFragment x) {
        return x.bioCharCount;
    }

    /**
     * Returns the value it just stored.
     */
    public static String setCurrentImageUrl(String y) {
        currentImageUrl = y;
        return currentImageUrl;
    }

    public static EditText getNameEdit(EditProfileFragment x) {
        return x.nameEdit;
    }

    public static int getDisplayNameMinLength(EditProfileFragment x) {
        return x.displayNameMinLength;
    }

    public static int getDisplayNameMaxLength(EditProfileFragment x) {
        return x.displayNameMaxLength;
    }

    public static EditText getBioEdit(EditProfileFragment x) {
        return x.bioEdit;
    }

    public static SMUserVO getUser3(EditProfileFragment x) {
        return x.user;
    }

    /**
     * Runs after onCreateView, so the picture reloads and the account cell is rebuilt each time
     * the fragment becomes visible again.
     */
    public void onResume() {
        super.onResume();
        refreshPicture();
        updateZauthCell();
    }

    public EditProfileFragment() {}

    public void refreshPicture()
    {
        // Skipped until onCreateView has assigned the cell.
        if (this.pictureCell != null) {
            if (this.pictureCell.getIcon() != null)
            {
                // The icon is tagged with the URL being requested before the asynchronous load
                // starts, with the dummy profile drawable passed as the default.
                this.pictureCell.getIcon().setTag(user.getDisplayImageUrl());
                this.pictureCell.setIcon(SomethingApplication.getBitmapManager().getDrawableAsync(user.getDisplayImageUrl(), new ImageViewTarget(this.pictureCell.getIcon()), R.drawable.dummy_default_profile_0, null));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.edit_profile_fragment, null);

        // For example, with no "accountEdit.bio.max" entry in the setup values, the bio limit is
        // 140.
        this.bioMaxLength = MapUtils.getInt(DependencyManager.getInstance().getValuesFromSetup(), "accountEdit.bio.max", defaultBioMax);
        this.displayNameMinLength = MapUtils.getInt(DependencyManager.getInstance().getValuesFromSetup(), "accountEdit.displayName.min", defaultDisplayNameMin);
        this.displayNameMaxLength = MapUtils.getInt(DependencyManager.getInstance().getValuesFromSetup(), "accountEdit.displayName.max", defaultDisplayNameMax);


        user = SomethingApplication.getDataManager().getUserCacheModel().getCurrentUser();
        // Read from the hosting activity's intent under ProfileActivity's identifier key.
        profileIdentifier = getActivity().getIntent().getStringExtra(ProfileActivity.EXTRA_IDENTIFIER);

        pictureCell = (EditProfilePictureCell) v.findViewById(R.id.edit_profile_change_image);
        // The old image is cleared before refreshPicture starts a new load.
        pictureCell.getIcon().setImageDrawable(null);
        refreshPicture();
        pictureCell.setTitle(LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_user_image));
        pictureCell.setOnClickListener(new EditProfileImageClickListener(this));
        currentImageUrl = user.getDisplayImageUrl();

        nameEdit = (EditText) v.findViewById(R.id.edit_profile_name);
        nameEdit.setText(user.getDisplayName(), TextView.BufferType.EDITABLE);
        // The filter caps later edits at the maximum length. The minimum is not applied here;
        // listeners read it through getDisplayNameMinLength.
        InputFilter.LengthFilter nameFilter = new InputFilter.LengthFilter(displayNameMaxLength);
        nameEdit.setFilters(new InputFilter[]{nameFilter});

        bioEdit = (EditText) v.findViewById(R.id.edit_profile_bio);
        bioEdit.setText(user.getBio());
        InputFilter.LengthFilter bioFilter = new InputFilter.LengthFilter(bioMaxLength);
        bioEdit.setFilters(new InputFilter[]{bioFilter});
        // The watcher reads bioMaxLength and bioCharCount through the static accessors to keep the
        // count current.
        bioEdit.addTextChangedListener(new EditProfileBioTextWatcher(this));

        bioCharCount = (SMTextView) v.findViewById(R.id.edit_profile_bio_char_count);
        // Shows the characters left. For example, a limit of 140 with a 40-character bio shows
        // 100.
        bioCharCount.setText(String.valueOf(bioMaxLength - bioEdit.length()));


        zauthCell = (UserSettingsCell) v.findViewById(R.id.edit_profile_msc);
        // The details text is made visible here; updateZauthCell fills it in on each resume.
        zauthCell.getDetails().setVisibility(View.VISIBLE);

        saveButton = (SMButton) v.findViewById(R.id.edit_profile_save_button);
        saveButton.setOnClickListener(new EditProfileSaveClickListener(this));

        return v;
    }


    public void onDestroy() {
        super.onDestroy();
    }

    public void updateZauthCell() {
        // A Meldelix session wins over Facebook; with neither the cell is hidden.
        if (UserSessionManager.getInitializedInstance().getSession(SocialUtil.SNID.MeldelixWFN) != null)
        {
            // The username goes into the formatted string as "username". An empty string is used
            // when it is absent, so the placeholder never gets null.
            Map vars = new HashMap();
            if (user.getUsername() != null) {
                vars.put("username", user.getUsername());
            } else {
                vars.put("username", "");
            }
            zauthCell.setTitle(LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_zauth_edit_title));
            zauthCell.setDetails(LanguageManager.getInstance().getFormattedStringById(R.string.package_account, R.string.key_account_zauth_edit_detail, vars));
            SMTextView smTextView = zauthCell.getDetails();
            smTextView.setCustomFont(getActivity().getResources().getString(R.string.gotham_narrow_book));
            smTextView.setTextColor(-16777216);
            // setPaddingRelative and getPaddingStart exist from API 17; older devices use left and
            // right. Only the top padding changes, to 10.
            if (Build.VERSION.SDK_INT >= 17) {
                smTextView.setPaddingRelative(smTextView.getPaddingStart(), 10, smTextView.getPaddingEnd(), smTextView.getPaddingBottom());
            } else {
                smTextView.setPadding(smTextView.getPaddingLeft(), 10, smTextView.getPaddingRight(), smTextView.getPaddingBottom());
            }
            // Each session branch sets its own click listener, so a click either edits the linked
            // account or creates one.
            this.zauthCell.setOnClickListener(new EditProfileMscClickListener(this));
        }
        else if (UserSessionManager.getInitializedInstance().getSession(SocialUtil.SNID.Facebook) != null)
        {
            zauthCell.setTitle(LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_zauth_create_title));
            zauthCell.setDetails(LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_zauth_create_detail));
            SMTextView smTextView = zauthCell.getDetails();
            smTextView.setCustomFont(getActivity().getResources().getString(R.string.gotham_narrow_book));
            smTextView.setTextColor(-16777216);
            if (Build.VERSION.SDK_INT >= 17) {
                smTextView.setPaddingRelative(smTextView.getPaddingStart(), 10, smTextView.getPaddingEnd(), smTextView.getPaddingBottom());
            } else {
                smTextView.setPadding(smTextView.getPaddingLeft(), 10, smTextView.getPaddingRight(), smTextView.getPaddingBottom());
            }

            zauthCell.setOnClickListener(new EditProfileZAuthClickListener(this));
        }
        else {
            // With neither session present, the cell is removed from the layout.
            zauthCell.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing goes through the same path as setting, with a null feed item id.
     */
    public void resetProfilePicture() {
        clearProfilePicture(getActivity(), new EditProfileUpdateRunnable(this), true);
    }

    public void setProfilePicture(String feedItemId) {
        setProfileFromFeedItemId(getActivity(), feedItemId, new EditProfileRetryRunnable(this), true);
    }

    /**
     * A null id gives a null image URL, which is applied to the cached user and, when updateUser
     * is true, sent to the current user.
     */
    public static void clearProfilePicture(Context context, Runnable modelsUpdatedCommand, boolean updateUser) {
        setProfileFromFeedItemId(context, (String) null, modelsUpdatedCommand, updateUser);
    }

    static public void applyProfileUrl(Context context, String imageUrl, Runnable modelsUpdatedCommand) {
        // The user is looked up by the credential user id, not taken from a fragment, so this
        // works without any fragment instance.
        SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(AppCredentials.SHARED_INSTANCE.getUserId());
        CustomToast t;

        if (user != null) {
            // Only when currentImageUrl is already set is it replaced with the user's previous
            // profile URL, before the new URL is applied.
            if (currentImageUrl != null) {
                currentImageUrl = user.getProfileUrl();
            }

            user.setProfileUrl(imageUrl);
            t = CustomToast.create(null, LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_set_as_profile_confirmed));
            // The runnable runs only when a cached user was found and updated.
            if (modelsUpdatedCommand != null) {
                modelsUpdatedCommand.run();
            }

        } else {
            t = CustomToast.create(null, LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_set_as_profile_error));
        }
        // A toast is shown in both cases: confirmation on success, error when no cached user
        // exists.
        SomethingApplication.getSyncManager().show(t);

        return;
    }

    static public void setProfileFromFeedItemId(Context context, String feedItemId, Runnable modelsUpdatedCommand, boolean updateUser) {
        SMFeedItemVO feedItem = null;

        // Without an id no lookup happens, and a null feed item leads to a null image URL.
        if (feedItemId != null) {
            feedItem = SMFeedCacheRegistry.getInstance().getCachedFeedItem(feedItemId);
        }

        EditProfileFragment.setProfileFromFeedItem(context, feedItem, modelsUpdatedCommand, updateUser);
    }

    static public void setProfileFromFeedItem(Context context, SMFeedItemVO feedItem2, Runnable modelsUpdatedCommand, boolean updateUser) {
        String imageUrl = null;

        if (feedItem2 != null) {
            // When the item says to use its reference item and one exists, the URL comes from that
            // reference item.
            if (feedItem2.shouldUseReferenceItem() && feedItem2.getReferenceItem() != null ) {
                feedItem2 = feedItem2.getReferenceItem();
            }


            // The profile image URL is preferred. Otherwise the base URL with a size parameter is
            // used. If neither exists, imageUrl stays null.
            if (feedItem2.getImageUrlForProfile() != null ) {
                imageUrl = feedItem2.getImageUrlForProfile();
            } else if( feedItem2.getBaseImageUrl() != null ) {
                // With no profile image the base URL gets a size parameter; one that fails to
                // parse is used as it is.
                URL sizedUrl = buildSizedUrl(feedItem2.getBaseImageUrl());
                imageUrl = sizedUrl != null ? sizedUrl.toString() : feedItem2.getBaseImageUrl();
            }
        }

        applyProfileUrl(context, imageUrl, modelsUpdatedCommand);

        // "profileUrl" goes into the current user's data even when it is null, which clears it.
        if (updateUser) {
            Map dataMap = new HashMap();
            dataMap.put("profileUrl", imageUrl);
            SomethingApplication.getDataManager().getUserCacheModel().updateCurrentUserWithMapData(dataMap);
        }

        return;
    }

    static private URL buildSizedUrl(String urlIn) {
        int sizeIn = 192;

        URL imgUrl = null;

        String urlName = new String(urlIn);

        try {
            URL inUrl = new URL(urlIn);

            String separator = "?";
            if (inUrl.getQuery() != null) {
                separator = "&";
            }

            // Locale.ENGLISH keeps the formatted number in ASCII digits whatever the device locale
            // is.
            urlName += String.format(Locale.ENGLISH, "%sx=%d", separator, sizeIn);

            imgUrl = new URL(urlName);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return imgUrl;
    }
}
