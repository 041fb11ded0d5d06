/*
 * Hosts the location editor view and reports through the activity result whether the profile
 * changed. The result starts as RESULT_CANCELED and switches to RESULT_FIRST_USER once the view
 * reports a location change or a saved zip code. Zip codes are written to the profile of the
 * current WFN session through ProfilesController.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCBaseActivity;

/**
 * Edits the signed-in user's location (a zip code).
 */
public class MSCEditProfileLocationActivity extends MSCBaseActivity
    implements MSCEditProfileLocationView.MSCEditProfileLocationViewDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSCEditProfileLocationView view = new MSCEditProfileLocationView(this);
        view.setDelegate(this);
        setContentView(view);
        // Default result, so leaving without any change reports cancellation to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onLocationChanged(MSCEditProfileLocationView view) {
        setResult(RESULT_FIRST_USER);
    }

    @Override
    public void onZipCodeChanged(MSCEditProfileLocationView view, String zipCode) {
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        // Without a WFN session the zip code is dropped and the result stays as it was.
        if (session != null) {
            ProfilesController.getInstance(getApplicationContext())
                .updateProfile(session.getZid(), new String[] { "location" }, new String[] { zipCode });
            setResult(RESULT_FIRST_USER);
        }
    }

    @Override
    public void onCloseView(View view) {
        onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View view) {
        onCloseButtonClicked();
    }
}
