/*
 * Shows the location-editing screen for the primary profile: a header, the current location name
 * and a zip code entry row built by an adapter. Every constructor reads the profile array from
 * ProfilesController before initialize runs, because initialize and setSpinnerSelection both read
 * its first entry. Text typed into the zip code row and taps on the header's close and back
 * buttons are passed on to the delegate given through setDelegate. showProgressBusy and
 * hideProgressBusy show and hide an animated spinner image and must be called in that order.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfileLocationView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener {
    private static String TAG = MSCEditProfileLocationView.class.getSimpleName();

    /**
     * Set once per instance in the constructor; when it is null, initialize skips all
     * profile-dependent setup and the zip code row is never added.
     */
    private final Profile[] mProfiles;
    MSCEditProfileLocationView.MSCEditProfileLocationViewDelegate mDelegate;
    private MSCEditProfileZipcodeAdapter mZipCodeAdapter;
    private AnimationDrawable anim;

    /**
     * Passes each text change from the zip code field to the delegate; changes made before
     * setDelegate is called are dropped by the null check.
     */
    private final CustomEditTextView.CustomEditTextListener mEditTextZipcodeListener = new CustomEditTextView.CustomEditTextListener() {
        @Override
        public void textChanged(String data) {
            if(mDelegate != null) {
                mDelegate.onZipCodeChanged(MSCEditProfileLocationView.this, data);
            }
        }
    };

    public MSCEditProfileLocationView(Context context) {
        super(context);
        mProfiles = ProfilesController.getInstance(getContext().getApplicationContext()).getProfiles();

        initialize();
    }

    public MSCEditProfileLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProfiles = ProfilesController.getInstance(getContext().getApplicationContext()).getProfiles();

        initialize();
    }

    public MSCEditProfileLocationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProfiles = ProfilesController.getInstance(getContext().getApplicationContext()).getProfiles();

        initialize();

    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.zln_profile_view_edit_location, this);
        MSCHeaderView header = ((MSCHeaderView)findViewById(R.id.header));
        header.setTitle(getContext().getResources().getString(R.string.location_set_location));
        header.showCloseButton(true);
        header.showBackButton(true);
        header.setMSCHeaderListener(this);
        if (mProfiles != null) {
            // Index 0 is treated as the primary profile for both the displayed name and the
            // country lookup in setSpinnerSelection.
            Profile primaryProfile = mProfiles[0];
            ((TextView)findViewById(R.id.profile_location_title)).setText(getContext().getResources().getString(R.string.location_current));
            // Called before getLocationName, so the label shows the name as it stands after this
            // call with the view's context.
            primaryProfile.setLocationName(getContext());
            setLocationName(primaryProfile.getLocationName());


            ((TextView)findViewById(R.id.profile_find_location)).setText(getContext().getResources().getString(R.string.location_find));
            ((TextView)findViewById(R.id.profile_use_location_services_btn)).setText(getContext().getResources().getString(R.string.location_use_gps));
            ((TextView)findViewById(R.id.profile_enter_location)).setText(getContext().getResources().getString(R.string.location_enter));

            mZipCodeAdapter = new MSCEditProfileZipcodeAdapter(getContext().getApplicationContext());
            LinearLayout zipCodeSettings = (LinearLayout)findViewById(R.id.profile_zipcode_settings);
            // Position 0 with no recycled view and no parent makes the adapter build a fresh row,
            // which is appended to the zip code container.
            zipCodeSettings.addView(mZipCodeAdapter.getView(0, null, null));
            // Hooks the adapter's data field to mEditTextZipcodeListener so that zip code edits
            // reach the delegate.
            mZipCodeAdapter.getDataTextView().setListener(mEditTextZipcodeListener);
        }
    }

    protected void showProgressBusy() {
        ImageView spinner = (ImageView)findViewById(R.id.profile_progress_spinner);
        spinner.setVisibility(View.VISIBLE);

        // The drawable is kept in anim so hideProgressBusy can stop the same animation.
        anim = (AnimationDrawable)spinner.getDrawable();
        anim.start();
    }

    protected void hideProgressBusy() {
        ImageView spinner = (ImageView)findViewById(R.id.profile_progress_spinner);
        // Relies on anim having been set by showProgressBusy, so call this only after it.
        anim.stop();
        spinner.setVisibility(View.GONE);
    }

    public void setSpinnerSelection() {
        Spinner spinner = (Spinner)findViewById(R.id.profile_country_spinner);
        String[] countryList = getContext().getResources().getStringArray(R.array.country_values);

        // Selects the country entry that equals the primary profile's location name and falls back
        // to index 0. If no entry matches, the zip code settings become visible on the last pass:
        // with entries A, B, C and a name of D, ii reaches 2, the container is shown and
        // foundIndex stays 0. A match on the last entry breaks before that check, and an empty
        // array leaves the container unchanged.
        int foundIndex = 0;
        for (int ii = 0; ii < countryList.length; ii++) {
            if (countryList[ii].equals(mProfiles[0].getLocationName())) {
                foundIndex = ii;
                break;
            }

            if (ii == countryList.length-1) {
                LinearLayout zipcodeSettings = ((LinearLayout)findViewById(R.id.profile_zipcode_settings));
                zipcodeSettings.setVisibility(VISIBLE);
            }
        }
        // Passing false asks the Spinner not to animate to the new selection.
        spinner.setSelection(foundIndex, false);
    }

    public void setLocationName(String locationName) {
        ((TextView)findViewById(R.id.profile_location_name)).setText(locationName);
    }

    public void setDelegate(MSCEditProfileLocationView.MSCEditProfileLocationViewDelegate delegate) {
        mDelegate = delegate;
    }

    public interface MSCEditProfileLocationViewDelegate {
        void onLocationChanged(MSCEditProfileLocationView mscEditProfileLocationView);
        void onZipCodeChanged(MSCEditProfileLocationView mscEditProfileLocationView, String zipCode);
        void onCloseView(View view);
        void onCloseMsc(View view);
    }

    public interface MSCEditProfileViewDataSource {

    }

    @Override
    public void onHeaderCloseButtonClick(View view) {
       // The close button maps to onCloseMsc and the back button to onCloseView; both expect
       // setDelegate to have been called.
       mDelegate.onCloseMsc(view);
    }

    @Override
    public void onHeaderBackButtonClick(View view) {
        mDelegate.onCloseView(view);
    }

}
