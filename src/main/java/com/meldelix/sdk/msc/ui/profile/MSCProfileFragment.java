package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.Friend;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthOptionSelectionDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthOptionSelectionDialogListener;
import com.meldelix.sdk.wfn.manager.R;

import java.util.List;
import java.util.Map;

/**
 * Profile screen for one user: it shows that profile, a grid of mutual friends, and the report,
 * remove and flag options. mZid and mProfileState must be set before the view is created.
 */
public class MSCProfileFragment extends MSCBaseFragment implements MSCProfileFriendsGridAdapter.MSCProfileFriendGridListener, MSCProfileView$MSCProfileViewDataSource, MSCProfileView$MSCProfileViewDelegate, ZAuthOptionSelectionDialogListener {
    private static final String TAG = "MSCProfileFragment";

    private String mZid; //The zid passed in to the MSC
    /**
     * -1 is the value before setProfileState is called. Values up to 1 mean the user is a friend
     * and values above 1 mean they are not; optionSelected and the report dialog both rely on that
     * split.
     */
    private int mProfileState = -1; //The state of the other user's profile

    public MSCProfileView mMscProfileView;

    MSCProfileFriendsGridAdapter mMutualFriendsGridAdapter;

    /**
     * Defines the protocol for the delegate of the view controller
     */
    public interface MSCProfileFragmentDelegate extends MSCBaseFragmentDelegate {
        /**
         * Tells the delegate that the use clicked on the games view cell
         */
        public void onGamesCellClicked();
        public void onEditProfileClicked();
    }

     /**
     * Gets called by the Android framework when all view for the fragment need to be created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the fragment
        View v = inflater.inflate(R.layout.zln_profile_fragment_display_profile, container, false);

        //Get references to the views that make up the profile display view
        mMscProfileView = (MSCProfileView) v.findViewById(R.id.msc_profile_view);
        mMscProfileView.setDataSource(this); //Set the datasource and delegate for profile view
        mMscProfileView.setDelegate(this);
        // The state is read only when the view is built, so a later setProfileState call does not
        // reach an existing view.
        mMscProfileView.setProfileState(mProfileState);

        // With no zid, there is nothing to fetch mutual friends for, so the grid has no adapter
        // and the label is never changed.
        if (mZid != null){
            mMutualFriendsGridAdapter = new MSCProfileFriendsGridAdapter(getActivity().getApplicationContext());
            GridView gridView = (GridView) v.findViewById(R.id.profile_mutual_friends_grid_view);
            gridView.setAdapter(mMutualFriendsGridAdapter);
            gridView.setVerticalScrollBarEnabled(false);
            setMutualFriends(gridView, (TextView) v.findViewById(R.id.profile_mutual_friends_label));
        }

        return v;
    }

    private void setMutualFriends(final GridView gridView, final TextView titleView){
        // The callback can arrive off the UI thread. The adapter data is swapped here, but the
        // grid is only told about it, and the label only changed, inside runOnUiThread.
        MscResponseListener<List<Friend>> o = new MscResponseListener<List<Friend>>() {
            @Override
            public void onSuccess(final MscTaskResult<List<Friend>> result) {
                // A null result leaves the grid and label as they are. A null or empty friend list
                // hides the label.
                final Activity activity = getActivity();
                if (result != null && activity != null){
                    mMutualFriendsGridAdapter.setListener(MSCProfileFragment.this);
                    mMutualFriendsGridAdapter.setFriends(result.getResult());
                    activity.runOnUiThread(new Runnable() {
                        public void run(){
                            if (result.getResult() != null && !result.getResult().isEmpty()){
                                mMutualFriendsGridAdapter.notifyDataSetChanged();
                                titleView.setVisibility(View.VISIBLE);
                            } else {
                                titleView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(MscMeldelixError result) {
                Log.e(TAG, result.getMessage());
            }
        };
        // The request uses the zid that was current when the view was created.
        FriendsController.getInstance(getActivity().getApplicationContext()).fetchMutualFriends(MscSession.SNID.MeldelixWFN, getZid(), o);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Load view datasource
        mMscProfileView.refreshProfile();
    }

    /**
     * Fires when the games cell is clicked
     */
    public void onGamesCellClicked(View view){
        //Notify our delegate that the games cell was clicked
        ((MSCProfileFragmentDelegate) mDelegate).onGamesCellClicked();
    }

    public Activity getFragmentActivity() {
        return this.getActivity();
    }

    public void setZid(String zid) {
        this.mZid = zid;
    }

    public String getZid() {
        return mZid;
    }

    public int getProfileState() {
        return mProfileState;
    }

    public void setProfileState(int profileState) {
        this.mProfileState = profileState;
    }

    /**
     * This method is called in response to an onCloseClicked or onBackButtonClicked event.
     * We respond to both of those events identically by just finishing out of the activity.
     */
    public void onCloseButtonClicked() {
        getActivity().finish();
    }

    public void onBackButtonClicked() {
        getActivity().finish();
    }

    @Override
    /**
     * This hook gets called when the report/remove friend button gets clicked
     */
    public void onReportRemoveFriendButtonClicked() {
        String[] strings;
        //If our profile state is greater than 1, we use the non_friend options, otherwise the friend options
        if (mProfileState > 1) {
            strings = getActivity().getResources().getStringArray(R.array.profile_non_friend_options);
        } else {
            strings = getActivity().getResources().getStringArray(R.array.profile_friend_options);
        }
        ZAuthOptionSelectionDialogFragment diag = new ZAuthOptionSelectionDialogFragment(getActivity(), this, strings);
        diag.show(getFragmentManager(), "ZAuthOptionSelectionDialogFragment");
    }

    @Override
    /**
     * This hook gets called when the start game button gets clicked
     */
    public void onStartGameButtonClicked() {
        //Notify our delegate that the games cell was clicked
        ((MSCProfileFragmentDelegate) mDelegate).onGamesCellClicked();
    }

    @Override
    /**
     * This hook gets called when an item from the options dialog is selected
     */
    public void optionSelected(int option) {
        // The application context is used because the activity is finished further down, while the
        // toast and controller calls still need a context.
        Context appContext = getView().getContext().getApplicationContext();
        //If we are currently one of a user's friends, you are able to remove them as a friend
        if (option == 0 && mProfileState <= 1) {
            MSCManager.getZTrack().friendsRemoveReturn();
            MSCManager.getZTrack().socialFriended(false, mZid, String.valueOf(MscSession.SNID.MeldelixWFN));
            FriendsController.getInstance(appContext).removeWFNFriends(this.getFragmentActivity(), new String[]{mZid}, new MscResponseListener<Map<String, Boolean>>() {
                @Override
                public void onSuccess(MscTaskResult<Map<String, Boolean>> result) {
                }

                @Override
                public void onError(MscMeldelixError result) {
                }
            });
            Toast.makeText(appContext, appContext.getResources().getString(R.string.MSC_Profiles_Friends_Remove_User), Toast.LENGTH_SHORT).show();
            getActivity().finish(); //Close out of the activity because the other user is no longer a friend
        }

        // This is a separate if and not an else, but the two conditions never both hold, so one
        // selection runs at most one action.
        if (((option == 1 && mProfileState <= 1) ||
                (option == 0 && mProfileState > 1))) {
            // If the other user is a friend of the logged in user, option 1 is to flag as ToS violation.
            // If the other user is not, then ToS violation is the first option.
            ProfilesController.getInstance(appContext).setProfileInfo(MscSession.SNID.MeldelixWFN, mZid, "flag", null);
            Toast.makeText(appContext, appContext.getResources().getString(R.string.MSC_Profiles_Friends_Flag_User), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    public void onEditProfileClicked() {
        ((MSCProfileFragmentDelegate)mDelegate).onEditProfileClicked();
    }

    @Override
    public void onCloseView(View view) {
        mDelegate.onBackButtonClicked();

    }

    @Override
    public void onCloseMsc(View view) {
        mDelegate.onCloseButtonClicked();
    }

    @Override
    public void onfriendGridItemClicked(String zid){
        // Any profile opened from the grid starts as a friend profile (state 1). The current
        // activity closes, so profiles do not stack up.
        Intent i = new Intent(getActivity(), MSCProfileActivity.class);
        i.putExtra("zid", zid);
        i.putExtra("profileViewState", 1);
        getActivity().finish();
        getActivity().startActivity(i);
    }
}
