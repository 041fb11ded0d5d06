/*
 * Shows a welcome-back screen for a user already signed in through single sign-on. The heading and
 * Play button text are built from the username in the fragment's arguments. Play asks the hosting
 * ZAuthAccountActivity to exchange the sign-on token for a game token, then either ends the
 * activity with a success result or re-enables the button on error. Not Me logs out and sends the
 * activity back to the login picker with the same arguments. Page loads and both clicks are
 * reported through MSCManager's tracker.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.ZLNAPI;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthWfnSsoWelcomeBackFragment extends Fragment {

    /**
     * Kept as a field so the Not Me handler can hand the same bundle to showLoginPickerMain. It
     * stays null when no arguments were set.
     */
    Bundle mArgs = null;

    @Override
       public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
       View view = inflater.inflate(R.layout.zln_auth_fragment_wfn_sso_welcome_back, container, false);
       TextView zynationText = (TextView)view.findViewById(R.id.zauth_std_heading);
        final Button buttonPlay = (Button)view.findViewById(R.id.zauth_wfn_sso_wback_button_play);
        mArgs = getArguments();
        // Without arguments, the heading and button keep the text from the layout.
        if(mArgs != null){
            String wfnUserName = mArgs.getString("com.meldelix.wfn.auth.username");
            // The string resource is formatted with the username and then parsed as HTML, so
            // markup in the resource is rendered rather than shown literally.
            zynationText.setText(Html.fromHtml(getResources().getString(R.string.zauth_wfn_sso_welcome_back_label_wb,wfnUserName)));
            buttonPlay.setText(getResources().getString(R.string.zauth_wfn_sso_welcome_back_label_pas, wfnUserName));
        }

        /* hide back button */
        Button backButton = (Button)view.findViewById(R.id.zauth_button_back);
        // Guarded because the layout may not contain a back button.
        if(backButton != null)
            backButton.setVisibility(View.GONE);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 MSCManager.getZTrack().ssoWfnWelcomePageClick("play");
                 // The host activity must be a ZAuthAccountActivity, or this cast throws.
                 final ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();
                 final Button button = buttonPlay;
                 //disable button while the game token is requested
                 ZAuthUtils.enableButton(button, false);
                 // The disabled state and busy indicator are undone only in onError; on success
                 // the button is passed on to endActivity.
                 ZAuthUtils.showProgressBusy(button);
                 activity.getGameTokenFromWfnToken(new ZAuthCallback<Boolean>(){
                      @Override
                      public void onSuccess(Boolean success){
                      // Ends the flow with the sign-on login context and a success code, an empty
                      // message and null extras.
                      activity.endActivity(true, ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", button, null, null);
                       }

                    @Override
                    public void onError(ZAuthErrors error, String errorMessage){
                        // Re-enable the play button
                        button.post(new Runnable(){
                            @Override
                            public void run(){
                                ZAuthUtils.enableButton(button, true);
                                ZAuthUtils.hideProgressBusy(button);
                            }
                        });

                    }
                    });
             }
        });

        /* Not Me? button */
        Button notMe = (Button)view.findViewById(R.id.zauth_wfn_sso_wback_button_not_me);
        notMe.setOnClickListener(new View.OnClickListener(){
            @Override
               public void onClick(View v) {
                MSCManager.getZTrack().ssoWfnWelcomePageClick("not_me");
                // Logout is started with no callback, so the login picker is shown without waiting
                // for it to finish.
                ZLNAPI.logoutWithCallback(null);
                ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();
                activity.showLoginPickerMain(mArgs);
            }
        });

       return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment logs another page load.
        MSCManager.getZTrack().ssoWfnWelcomePageLoad();
    }
}
