/*
 * A RelativeLayout that inflates the privacy screen, sets up its header and fills three cells from
 * a UserPrivacy. Every constructor runs initialize, which titles the header, shows the close and
 * back buttons and registers this view as the header listener. Header taps go to mDelegate as
 * onCloseMsc and onCloseView, so setDelegate must come first. Callers call setUserPrivacy and then
 * refreshUI. refreshUI looks up the cells, shows each field's stored value converted by
 * UserPrivacy.getKey, and attaches click listeners built with this view.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.ui.customwidgets.MSCEditProfileListCell;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePrivacyView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener
{
    private static String TAG = MSCEditProfilePrivacyView.class.getSimpleName();

    /**
     * Field names used as keys into UserPrivacy; MyOnItemSelectedListener passes the same strings
     * as literals.
     */
    public static final String FIRST_NAME_KEY = "firstName";
    public static final String LAST_NAME_KEY = "lastName";
    public static final String LOCATION_KEY = "location";

    private UserPrivacy mUserPrivacy;

    /**
     * Public so MyOnItemSelectedListener can update the shown value after a change; all three are
     * null until refreshUI runs.
     */
    public MSCEditProfileListCell mFirstNameCell;
    public MSCEditProfileListCell mLastNameCell;
    public MSCEditProfileListCell mLocationCell;

    /**
     * Null until setDelegate is called.
     */
    MSCEditProfilePrivacyView$MSCEditProfilePrivacyViewDelegate mDelegate;

    public MSCEditProfilePrivacyView(Context context)
    {
        super(context);
        initialize();
    }

    public MSCEditProfilePrivacyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public MSCEditProfilePrivacyView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }
    protected void initialize()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.zln_profile_view_edit_privacy, this);

        MSCHeaderView header = (MSCHeaderView) findViewById(R.id.header);
        header.setTitle(getContext().getResources().getString(R.string.privacy_title));
        header.showCloseButton(true);
        header.showBackButton(true);
        header.setMSCHeaderListener(this);
    }

    public void refreshUI()
    {
        // Casts the context to Activity, so this view must be created with an Activity context.
        Resources resources = ((Activity) getContext()).getResources();

        mFirstNameCell = (MSCEditProfileListCell) this.findViewById(R.id.profile_privacy_first_name);
        mLastNameCell = (MSCEditProfileListCell) this.findViewById(R.id.profile_privacy_last_name);
        mLocationCell = (MSCEditProfileListCell) this.findViewById(R.id.profile_privacy_location);

        // Each cell gets its label and the stored API value, turned into display text by getKey.
        mFirstNameCell.setData(resources.getString(R.string.first_name), UserPrivacy.getKey(mUserPrivacy.getPrivacy(FIRST_NAME_KEY)), resources.getString(R.string.first_name), false, false, 1);
        mLastNameCell.setData(resources.getString(R.string.last_name), UserPrivacy.getKey(mUserPrivacy.getPrivacy(LAST_NAME_KEY)), resources.getString(R.string.last_name), false, false, 2);
        mLocationCell.setData(resources.getString(R.string.location), UserPrivacy.getKey(mUserPrivacy.getPrivacy(LOCATION_KEY)), resources.getString(R.string.location), false, false, 3);

        mFirstNameCell.setOnClickListener(mOnClickChangeFirstNamePrivacyListener);
        mLastNameCell.setOnClickListener(mOnClickChangeLastNamePrivacyListener);
        mLocationCell.setOnClickListener(mOnClickChangeLocationPrivacyListener);
    }

    /**
     * Field initializers run after super() and before the constructor body, so these listeners
     * exist by the time initialize and refreshUI run; repeated refreshUI calls reattach the same
     * objects.
     */
    private final OnClickListener mOnClickChangeFirstNamePrivacyListener = new MSCEditProfilePrivacyViewFirstNameClickListener(this);

    private final OnClickListener mOnClickChangeLastNamePrivacyListener = new MSCEditProfilePrivacyViewLastNameClickListener(this);

    private final OnClickListener mOnClickChangeLocationPrivacyListener = new MSCEditProfilePrivacyViewLocationClickListener(this);

    public UserPrivacy getUserPrivacy()
    {
        return mUserPrivacy;
    }

    public void setUserPrivacy(UserPrivacy mUserPrivacy)
    {
        this.mUserPrivacy = mUserPrivacy;
    }

    public void setDelegate(MSCEditProfilePrivacyView$MSCEditProfilePrivacyViewDelegate delegate)
    {
        mDelegate = delegate;
    }

    public void onHeaderCloseButtonClick(View v)
    {
        mDelegate.onCloseMsc(v);
    }

    public void onHeaderBackButtonClick(View v)
    {
        mDelegate.onCloseView(v);
    }
}
