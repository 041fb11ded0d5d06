/*
 * Shows and edits the signed-in WFN user's profile and account details as a RelativeLayout.
 * initialize inflates the full or simplified layout, wires the header and starts refreshProfile.
 * refreshProfile shows a loading dialog, fetches account info, then calls updateAdapterCursor,
 * which attaches the cached profile cursor with a content observer, builds a Profile from its row
 * and fills the cells on the UI thread, dismissing the dialog. Each observer notification
 * re-queries past the cache and repeats that path. Edits go out through listener objects to the
 * delegate, and setDataSource must be called before a cursor arrives because updateAdapterCursor
 * takes the activity from it.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.controllers.AccountsController;
import com.meldelix.sdk.msc.controllers.PlayerIdController;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;
import com.meldelix.sdk.msc.ui.customwidgets.MSCEditProfileListCell;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.msc.util.ErrorPopupUtil;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSCEditProfileView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener
{
    /**
     * Log tag, taken from the class's simple name.
     */
    static String TAG = MSCEditProfileView.class.getSimpleName();

    /**
     * Account info from the latest fetch. It is left null when the fetch fails, and the username
     * and email cells then show "error".
     */
    AuthAccountInfo mAccountInfo;
    private Profile mProfile;
    /**
     * Profile cursor currently attached, with mProfileContentObserver registered on it.
     * updateAdapterCursor closes it and swaps in the next one.
     */
    private Cursor mCursor;

    /**
     * Supplies the activity that manages the profile cursor.
     */
    MSCEditProfileView$MSCEditProfileViewDataSource mDataSource;
    /**
     * Receives the user's edit and close actions. The unverified-email dialog also casts it to
     * MSCBaseFragment to get a fragment manager.
     */
    MSCEditProfileView$MSCEditProfileViewDelegate mDelegate;

    MSCEditProfileListCell mUsernameCell;
    MSCEditProfileListCell mEmailCell;
    /**
     * True once the email text has been edited since the last baseline. While it is true, the
     * email cell's status button does not open the unverified-email dialog.
     */
    boolean mEmailChanged;
    /**
     * Baseline values that restoreEmailCell and restoreUsernameCell write back into the cells.
     */
    String mStartingEmail;
    String mStartingUsername;
    private MSCHeaderView mHeader;
    /**
     * Spinner opened by refreshProfile. populateProfileFields dismisses it on success, and the
     * account-info error path dismisses it as well.
     */
    ProgressDialog mLoadingDialog;
    private MSCEditProfilePrivacyOptionsAdapter mPrivacyAdapter;
    private MSCEditProfileFacebookConnectAdapter mFacebookAdapter;
    private ErrorPopupUtil mErrorPop;

    public MSCEditProfileView(final Context context) {
        super(context);
    }

    public MSCEditProfileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MSCEditProfileView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the view tree. The hosting context must be an Activity, because it is cast to one for
     * keyboard handling, resources and the result code.
     */
    public void initialize(boolean isSimplified)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // With this view passed as the root, the layout is attached here and inflate returns this
        // view, so later findViewById calls on either object agree.
        View view = layoutInflater.inflate(isSimplified ? R.layout.zln_profile_view_edit_simplified : R.layout.zln_profile_view_edit_profile, this);

        // Touches outside a text field dismiss the soft keyboard.
        ZAuthUtils.addTouchListenerForKeyboardDismissal((Activity)getContext(), null, view);

        final Resources res = ((Activity)getContext()).getResources();
        // findViewById returns null when the inflated layout has no header id, so every header use
        // below is guarded.
        MSCHeaderView header = (MSCHeaderView) view.findViewById(R.id.header);

        if(header != null) {
            ((MSCHeaderView)view.findViewById(R.id.header)).setTitle(res.getString(R.string.edit_title));
        }

        // runOnUiThread runs its block at once when already on the UI thread. The loading dialog
        // can therefore appear before the adapters below exist; their views are only used later by
        // refreshUI.
        refreshProfile();

        mPrivacyAdapter = new MSCEditProfilePrivacyOptionsAdapter(getContext().getApplicationContext());
        mFacebookAdapter = new MSCEditProfileFacebookConnectAdapter(getContext().getApplicationContext());

        mHeader = header;

        if (mHeader != null) {
            mHeader.setTitle(getContext().getString(R.string.edit_title));
            mHeader.showCloseButton(true);
            mHeader.showBackButton(true);
            mHeader.setMSCHeaderListener(this);
        }

        // The error popup is anchored to this view. The activity result starts as RESULT_CANCELED,
        // and onDataChanged raises it, so the caller can tell whether an edit happened.
        mErrorPop = new ErrorPopupUtil(this);
        ((Activity)getContext()).setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Only changes the activity result to RESULT_FIRST_USER; it saves nothing itself.
     */
    void onDataChanged() {
        ((Activity)getContext()).setResult(Activity.RESULT_FIRST_USER);
    }

    public void showErrorPopup(int titleResId, int messsageResId)
    {
        mErrorPop.showErrorPopup(this, titleResId, messsageResId);
    }

    public void setDataSource(MSCEditProfileView$MSCEditProfileViewDataSource dataSource)
    {
        mDataSource = dataSource;
    }

    public void setDelegate(MSCEditProfileView$MSCEditProfileViewDelegate delegate)
    {
        mDelegate = delegate;
    }

    /**
     * Appends the privacy and Facebook rows when their containers exist in the inflated layout.
     * Each call adds a newly built row and removes none of the existing children.
     */
    public void refreshUI()
    {
        LinearLayout privacyMenu = (LinearLayout)findViewById(R.id.privacy_settings_menu);
        if(privacyMenu != null)
        {
            // The single-row adapter builds a fresh view for position 0, with no view to recycle
            // and no parent.
            View subView = mPrivacyAdapter.getView(0, null, null);
            subView.setOnClickListener(mOnClickChangePrivacyListener);

            privacyMenu.addView(subView);
        }

        LinearLayout facebookMenu = (LinearLayout)findViewById(R.id.facebook_connect_menu);
        if(facebookMenu != null)
        {
            View subView = mFacebookAdapter.getView(0, null, null);
            facebookMenu.addView(subView);

            // The login button is looked up only after the Facebook row has been added to its
            // menu.
            ViewGroup facebookLoginButton = (ViewGroup) findViewById(R.id.profile_facebook_login_button);
            facebookLoginButton.setOnClickListener(mFacebookLoginButtonOnClickListener);
        }
    }

    /**
     * Reloads account info and the cached profile. Without a WFN session it throws, and the catch
     * below logs the error, so no dialog is shown and nothing is fetched.
     */
    public void refreshProfile()
    {
        try
        {
            MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
            if (session == null)
            {
                throw new IllegalStateException("Should be logged in to WFN");
            }

            // Captured once so the callbacks query the same user even if the session changes
            // meanwhile.
            final String zid = session.getZid();

            ((Activity)getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Context ctx = getContext();

                    // The dialog is created only for a live Activity. Otherwise mLoadingDialog
                    // keeps whatever it held before.
                    if (ctx instanceof Activity){
                        Activity activity = (Activity) ctx;

                        if (!activity.isFinishing()) {
                            mLoadingDialog = new ProgressDialog(ctx);
                            mLoadingDialog.setMessage(ctx.getString(R.string.zauth_splash_screen_label_loading));
                            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mLoadingDialog.show();
                        }
                    }

                    // Clearing the field first means each refresh takes the fetch branch below, so
                    // email, username and verification reflect the server.
                    mAccountInfo = null;
                    
                    if (mAccountInfo == null) {
                        Log.d(TAG, "No AccountInfo yet cached, will fetch right now");

                        // A successful, non-null result attaches the profile cursor. On error the
                        // cached profile is attached without account info, and the loading dialog
                        // opened above is dismissed.
                        AccountsController.getInstance(getContext().getApplicationContext()).fetchAccountAuthInfo(MscSession.SNID.MeldelixWFN, zid, getContext().getApplicationContext(), new MscResponseListener<AuthAccountInfo>() {

                            @Override
                            public void onSuccess(MscTaskResult<AuthAccountInfo> result) {
                                if (result != null) {
                                    mAccountInfo = result.getResult();

                                    // Reads the cached profile row; initialLoad true lets it fill
                                    // the cells when a row exists.
                                    updateAdapterCursor(fetchProfile(zid, true), true);

                                } else {
                                    Log.e(TAG, "Error retrieving account info");
                                }
                            }

                            @Override
                            public void onError(MscMeldelixError e) {
                                Log.e(TAG, "Error retrieving account info");
                                // The profile is still shown; the account cells read "error".
                                updateAdapterCursor(fetchProfile(zid, true), true);
                                // post runs the dismissal on this view's UI thread, whatever
                                // thread delivered the error.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZAuthUtils.dismissDialogIfShowing(mLoadingDialog);
                                    }
                                });
                            }                            
                        });

                    } else {
                        // With initialLoad false, the cursor and observer are attached but no
                        // fields are filled.
                        updateAdapterCursor(fetchProfile(zid, true), false);
                    }
                }
            });

        }
        catch (Exception ex)
        {
            // Every exception from the setup above, including the missing-session case, is logged
            // and swallowed.
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * cacheOnly true reads local data and asks the server only when no row is cached. false is
     * used by the observer to refresh past the cache.
     */
    final ControllerResponse fetchProfile(String zid, boolean cacheOnly) {
        // Delegates to the ProfilesController singleton for the WFN network and the given zid.
        return ProfilesController.getInstance(getContext().getApplicationContext()).getProfiles(MscSession.SNID.MeldelixWFN, zid, cacheOnly);
    }

    /**
     * A null response or cursor leaves the current cursor and fields untouched. Otherwise the old
     * cursor is released first, so the observer does not stay registered on a stale cursor.
     */
    final void updateAdapterCursor(ControllerResponse response, boolean initialLoad) {
        // Load the profile from cache, if available
        if (response != null && response.getCursor() != null){
            // setDataSource must have been called by now, because the data source is dereferenced
            // here.
            Activity activity = mDataSource.getFragmentActivity();

            CursorUtils.unregisterObserverAndClose(mCursor, mProfileContentObserver, activity);

            if (activity != null)
            {
                mCursor = response.getCursor();
                // Changes to the profile data now reach onChange, which re-fetches from the server
                // and calls back into this method.
                mCursor.registerContentObserver(mProfileContentObserver);
                // The activity takes over the cursor's lifecycle and deactivates and requeries it
                // with its own stop and restart.
                activity.startManagingCursor(mCursor);
                Log.e(TAG, "startManagingCursor");

                // Retrieve user data
                if (!mCursor.moveToFirst()) {
                    
                    // Let the remote response populate the UI when it gets back from the server
                    Log.i(TAG, "No userdata is cached yet, waiting for server response");
                    
                } else if (initialLoad) {
                    // Fields are filled only on an initial load: refreshProfile's load of the
                    // cached row and the observer's reloads.
                    JSONObject privacyData = null;
                    try {
                        String privacyStr = mCursor.getString(mCursor.getColumnIndex("privacy"));
                        // A null or empty string counts as no privacy settings. Malformed JSON is only
                        // printed and also leaves privacyData null, so UserPrivacy is always
                        // built, possibly from null.
                        privacyData = TextUtils.isEmpty(privacyStr) ? null : new JSONObject(privacyStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Columns are read by name into the order Profile's constructor takes. The
                    // privacy JSON, possibly null, is wrapped in UserPrivacy.
                    mProfile = new Profile(mCursor.getString(mCursor.getColumnIndex("zid")),
                            mCursor.getString(mCursor.getColumnIndex("firstname")),
                            mCursor.getString(mCursor.getColumnIndex("lastname")),
                            new UserPrivacy(privacyData),
                            mCursor.getString(mCursor.getColumnIndex("lastUpdate")),
                            mCursor.getString(mCursor.getColumnIndex("image")),
                            mCursor.getString(mCursor.getColumnIndex("imageId")),
                            mCursor.getString(mCursor.getColumnIndex("location")),
                            mCursor.getString(mCursor.getColumnIndex("locationName")),
                            mCursor.getString(mCursor.getColumnIndex("gender")),
                            mCursor.getString(mCursor.getColumnIndex("birthday")),
                            mCursor.getString(mCursor.getColumnIndex("imageLock")),
                            mCursor.getString(mCursor.getColumnIndex("textLock")),
                            mCursor.getString(mCursor.getColumnIndex("username")),
                            mCursor.getString(mCursor.getColumnIndex("phone")));

                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        // The cells may be touched only on the UI thread, and this method is
                        // reached from controller callbacks.
                        @Override
                        public void run()
                        {
                            populateProfileFields();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills username and email from mAccountInfo and the remaining cells from mProfile, then
     * records the starting values and dismisses the loading dialog. The full layout is detected by
     * the avatar cell, and mProfile must already be built when that cell exists.
     */
    final void populateProfileFields()
    {                            
        Resources res = ((Activity)getContext()).getResources();

        mUsernameCell = ((MSCEditProfileListCell)findViewById(R.id.profile_username));
        mEmailCell = ((MSCEditProfileListCell)findViewById(R.id.profile_email));
        MSCEditProfileListCell passwordCell = ((MSCEditProfileListCell)findViewById(R.id.profile_password));

        MSCEditProfileListCell avatarCell = ((MSCEditProfileListCell)findViewById(R.id.profile_avatar));
        MSCEditProfileListCell firstNameCell = ((MSCEditProfileListCell)findViewById(R.id.profile_first_name));
        MSCEditProfileListCell lastNameCell = ((MSCEditProfileListCell)findViewById(R.id.profile_last_name));
        MSCEditProfileListCell locationCell = ((MSCEditProfileListCell)findViewById(R.id.profile_location));
        MSCEditProfileListCell genderCell = ((MSCEditProfileListCell)findViewById(R.id.profile_gender));
        MSCEditProfileListCell mobileNumberCell = ((MSCEditProfileListCell)findViewById(R.id.profile_mobile_number));

        String avatarLabel = res.getString(R.string.picture);
        String firstNameLabel = res.getString(R.string.first_name);
        String lastNameLabel = res.getString(R.string.last_name);
        String locationLabel = res.getString(R.string.location);
        String genderLabel = res.getString(R.string.gender);

        String usernameLabel = res.getString(R.string.username);
        String emailLabel = res.getString(R.string.email);
        String passwordLabel = res.getString(R.string.password);
        String mobileNumberLabel = res.getString(R.string.MSC_Profiles_Edit_Title_Mobile);

        // Without account info the cells show the literal "error", and the baselines recorded
        // below become "error" too.
        String email = mAccountInfo != null ? mAccountInfo.getEmailAddress() : "error";
        String username = mAccountInfo != null ? mAccountInfo.getUsername() : "error";
        // Missing account info counts as unverified. Example: a null mAccountInfo shows the gray
        // question mark, and tapping the button opens the dialog.
        final boolean isVerified = mAccountInfo != null && mAccountInfo.isVerified();

        mUsernameCell.setData(usernameLabel, username, usernameLabel, true, false, 1);
        mEmailCell.setData(emailLabel, email, emailLabel, true, true, 2);

        mEmailCell.setNextButtonImage(isVerified ? R.drawable.icon_checkmark_medium : R.drawable.icon_gray_questiomark_medium);
        mEmailCell.setNextButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isVerified is captured when the fields are populated. The dialog shows the email
                // currently typed in the cell, and only while that email is still the unedited
                // one.
                if (!isVerified && !mEmailChanged) {
                    MSCEditProfileUnverifiedEmailDialogFragment dialogFragment = new MSCEditProfileUnverifiedEmailDialogFragment();
                    
                    Bundle fragmentArguments = new Bundle();
                    fragmentArguments.putString("email", mEmailCell.getDataTextView().getData());
                    dialogFragment.setArguments(fragmentArguments);

                    // This works only if the delegate is an MSCBaseFragment.
                    dialogFragment.show(((MSCBaseFragment)mDelegate).getFragmentManager(), "MSCEditProfileUnverifiedEmailDialogFragment");
                }
            }
        });

        // Each populate starts a fresh baseline, so the unverified-email dialog is available again
        // until the watcher sees an edit.
        mEmailChanged = false;

        mEmailCell.addTextChangedListener(new MSCEditProfileViewEmailChangedWatcher(this));

        // The last argument depends on the layout: 3 when there is no avatar cell, 2 when there is
        // one.
        passwordCell.setData(passwordLabel, "********", passwordLabel, false, true, avatarCell == null ? 3 : 2);
        passwordCell.setInputTypePassword(true);

        // The avatar cell marks the full layout. Its sibling cells are assumed to be present along
        // with it.
        if (avatarCell != null){
            avatarCell.setData(avatarLabel, "", "", false, true, 1);

            firstNameCell.setData(firstNameLabel, mProfile.getFirstName(), firstNameLabel, true, false, 2);
            lastNameCell.setData(lastNameLabel, mProfile.getLastName(), lastNameLabel, true, false, 2);

            locationCell.setData(locationLabel, mProfile.getLocationName(), locationLabel, false, true, 2);
            genderCell.setData(genderLabel, mProfile.getGender(), genderLabel, false, false, 3);
            mobileNumberCell.setData(mobileNumberLabel, mProfile.getPhone(), mobileNumberLabel, true, true, 3);
            mobileNumberCell.setNextButtonImage(R.drawable.icon_lock_in_text_field);
        }

        // Text and click listeners are attached after the values are set, so loading the values
        // does not reach these listeners.
        mUsernameCell.getDataTextView().setListener(mEditTextUserNameListener);
        mEmailCell.getDataTextView().setListener(mEditTextEmailListener);
        passwordCell.setOnClickListener(mOnClickChangePasswordListener);

        if (avatarCell != null){
            avatarCell.setOnClickListener(mOnClickChangeAvatarListener);
            firstNameCell.getDataTextView().setListener(mEditTextFirstNameListener);
            lastNameCell.getDataTextView().setListener(mEditTextLastNameListener);
            locationCell.setOnClickListener(mOnClickChangeLocationListener);
            genderCell.setOnClickListener(mOnClickChangeGenderListener);
            mobileNumberCell.getDataTextView().setListener(mEditTextMobileNumberListener);

            // Loads the avatar from the profile's image URL, or falls back to the default picture.
            setAvatarForProfile(mProfile.getImage());
        }

        // Baselines for restoring the cells and for the getters below.
        mStartingUsername = username;
        mStartingEmail = email;

        ZAuthUtils.dismissDialogIfShowing(mLoadingDialog);
    }

    /**
     * Email the cell held when the fields were last populated or confirmed through
     * setStartingEmail.
     */
    public String getStartingEmail(){
        return mStartingEmail;
    }

    /**
     * Accepts the typed email as the new baseline, clears the status icon and the changed flag,
     * then reloads so the verification state comes from the server.
     */
    public void setStartingEmail()
    {
        mStartingEmail = mEmailCell.getDataTextView().getData();
        mEmailCell.popNextButtonImage();
        mEmailChanged = false;        

        refreshProfile();
    }

    public String getStartingUsername()
    {
        return mStartingUsername;
    }

    /**
     * Accepts the typed username as the baseline and clears its status icon; unlike email, it
     * triggers no reload.
     */
    public void setStartingUsername()
    {
        mStartingUsername = mUsernameCell.getDataTextView().getData();
        mUsernameCell.popNextButtonImage();
    }

    /**
     * Reverts the email cell to its baseline, removes the status icon and clears the changed flag.
     */
    protected void restoreEmailCell()
    {
        mEmailCell.setDataValue(mStartingEmail);
        mEmailCell.popNextButtonImage();
        mEmailChanged = false;
    }

    protected void restoreUsernameCell()
    {
        mUsernameCell.setDataValue(mStartingUsername);
        mUsernameCell.popNextButtonImage();
    }

    /**
     * The username cell's status button shows a red info icon after a failed check and a checkmark
     * after a passing one; hideDataProgress pops that icon off.
     */
    protected void showUserNameProgressError() {
        mUsernameCell.setNextButtonImage(R.drawable.icon_red_info_medium);
    }

    protected void showUserNameProgressCorrect() {
        mUsernameCell.setNextButtonImage(R.drawable.icon_checkmark_medium);
    }

    protected void hideDataProgress() {
        mUsernameCell.popNextButtonImage();
    }

    protected void hideErrorPop()
    {
        mErrorPop.dismissPopup();
    }

    /**
     * An empty or null URL uses the default picture. Otherwise fetchImage returns a bitmap that is
     * ready now or null, and the listener presumably receives the image later, with the default
     * picture shown meanwhile.
     */
    private void setAvatarForProfile(String avatarUrl)
    {
        final MSCEditProfileListCell avatarCell = ((MSCEditProfileListCell)findViewById(R.id.profile_avatar));        
        
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarCell.setAvatarImage(MSCUtils.getDefaultUserImage(getContext(), R.drawable.profile_pic_default));
        } else {
            // Handle remote image loading
            int imageKey = MSCUtils.getImageKeyFromUrl(avatarUrl);
            // The key derived from the URL identifies the image for the handler.
            Bitmap avatarImageBitmap = MSCUtils.getImageHandlerInstance().fetchImage(getContext(), avatarUrl, imageKey, false, new MSCEditProfileViewAvatarImageListener(this, avatarCell), true);
            
            if (avatarImageBitmap != null)
            {
                avatarCell.setAvatarImage(avatarImageBitmap);
            }
            else
            {
                avatarCell.setAvatarImage(MSCUtils.getDefaultUserImage(getContext(), R.drawable.profile_pic_default));
            }
        }
    }

    // Cursor notification listener
    private final ContentObserver mProfileContentObserver = new ContentObserver(null) {
        // The observer has no handler, so onChange runs on whatever thread delivers the
        // notification; the work is posted to this view's UI thread.
        @Override
        public void onChange(boolean selfChange) {

            // With no WFN session, the change is ignored.
            final MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
            if (session != null) {
                final String zid = session.getZid();

                // Refresh data
                final String playerId = MSCManager.getUniversalPlayerID();
                final List<String> playerIds = new ArrayList<String>(1);
                playerIds.add(playerId);

                post(new Runnable()
                {
                    @Override
                    public void run() {
                        // Requests the universal player's profile. Only the returned cursor is
                        // closed here; its rows are not read.
                        ControllerResponse response = PlayerIdController.getSharedInstance(getContext()).getProfilesByPlayerIds(playerIds, false);
                        if (response != null && response.getCursor() != null){
                            response.getCursor().close();
                        }

                        // cacheOnly false reads past the cache. The new cursor replaces the old
                        // one, gets the observer registered again and repopulates the cells.
                        updateAdapterCursor(fetchProfile(zid, false), true);
                    }
                });
            }
        }
    };

    /*
     * Profile edit click events
     */

    private final OnClickListener mOnClickChangeAvatarListener = new OnClickListener(){
        public void onClick(View v) {
            // Ignored when no delegate is set.
            if (mDelegate != null) mDelegate.onChangeAvatarClick(MSCEditProfileView.this);
        }
    };
    
    /**
     * Field initializers run before any constructor body, so these listeners exist by the time
     * populateProfileFields attaches them to cells; each one holds this view.
     */
    private final CustomEditTextView.CustomEditTextListener mEditTextFirstNameListener = new MSCEditProfileViewFirstNameListener(this);
    
    private final CustomEditTextView.CustomEditTextListener mEditTextLastNameListener = new MSCEditProfileViewLastNameListener(this);

    private final OnClickListener mOnClickChangeLocationListener = new MSCEditProfileViewChangeLocationClickListener(this);
    
    private final OnClickListener mOnClickChangeGenderListener = new MSCEditProfileViewChangeGenderClickListener(this);
    
    private final OnClickListener mOnClickChangePrivacyListener = new MSCEditProfileViewChangePrivacyClickListener(this);
    
    private final CustomEditTextView.CustomEditTextListener mEditTextUserNameListener = new MSCEditProfileViewUserNameListener(this);

    private final OnClickListener mOnClickChangePasswordListener = new MSCEditProfileViewChangePasswordClickListener(this);
    
    private final CustomEditTextView.CustomEditTextListener mEditTextEmailListener = new MSCEditProfileViewEmailListener(this);
    
    private final CustomEditTextView.CustomEditTextListener mEditTextMobileNumberListener = new CustomEditTextView.CustomEditTextListener()
    {
        @Override
        public void textChanged(String newData)
        {
            // Every change to the mobile number text is passed to the delegate together with the
            // new text.
            if (mDelegate != null) mDelegate.onChangeMobileNumberClick(MSCEditProfileView.this, newData);
        }
    };
    
    private final OnClickListener mFacebookLoginButtonOnClickListener = new MSCEditProfileViewFacebookLoginClickListener(this);

    public void setFirstName(){
    }

    public void setLastName(){
    }

    public void setGender(){
    }

    public void setLocation(){
    }

    /* MSCHeaderViewListener Methods */
    @Override
    public void onHeaderCloseButtonClick(View v) {
        // Close is forwarded to onCloseMsc and back to onCloseView. setDelegate must have been
        // called before the header buttons are used.
        mDelegate.onCloseMsc(v);
    }

    @Override
    public void onHeaderBackButtonClick(View v) {
        mDelegate.onCloseView(v);
    }
}
