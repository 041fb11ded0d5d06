/*
 * Starts a Facebook connection when the button in the edit-profile view is tapped. It uses the
 * Facebook app id from MSCManager and the fragment activity supplied by the view's data source. A
 * failure is logged with its code and message, and success leaves the view as it is.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.facebook.FacebookConnector;
import com.meldelix.sdk.msc.util.Log;

class MSCEditProfileViewFacebookLoginClickListener implements View.OnClickListener {
    final MSCEditProfileView profileView;

    MSCEditProfileViewFacebookLoginClickListener(MSCEditProfileView profileView) {
        this.profileView = profileView;
    }

    /**
     * Initializes the connector with the app id before connecting, since the connect call relies
     * on that setup.
     */
    public void onClick(View v) {
        FacebookConnector.initialize(this.profileView.getContext(), MSCManager.getFacebookAppId());
        // mDataSource must be set before the click, since its activity is read here.
        FacebookConnector.connectToFacebook(this.profileView.mDataSource.getFragmentActivity(), new MscResponseListener<String>() {
            // Success is deliberately a no-op here; the result is not used by this listener.
            public void onSuccess(MscTaskResult<String> mscTaskResult) {
            }

            public void onError(MscMeldelixError e) {
                Log.e(MSCEditProfileView.TAG, "Failed to login to facebook (" + e.getCode() + "): " + e.getMessage());
            }
        });
    }
}
