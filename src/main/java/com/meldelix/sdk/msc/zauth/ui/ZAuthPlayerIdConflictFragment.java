/*
 * Shows a conflict between two player IDs tied to a username and lets the user keep the existing
 * one, save to a new one, or cancel. All input comes from the argument bundle captured in
 * onCreate: the username for the texts, a remote and a local player ID, and a pending auth outcome
 * made up of a success flag, client context, response code and message. Each of the three buttons
 * passes that outcome unchanged to ZAuthAccountActivity.onEndActivityPlayerIdResolution. The
 * buttons differ only in the two boolean choice flags and in which player ID, if any, they pass.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthPlayerIdConflictFragment extends Fragment {

    private static final String TAG = ZAuthPlayerIdConflictFragment.class.getSimpleName();

    /**
     * Captured in onCreate, so it is available before onCreateView reads the username; a null
     * bundle would fail at that lookup.
     */
    Bundle mArgs;


    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        mArgs = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's layout_ attributes have no container to
        // apply to.
        View v = inflater.inflate(R.layout.zln_auth_fragment_playerid_conflict, null);

        TextView heading = (TextView) v.findViewById(R.id.zauth_std_heading);
        final TextView subheading = (TextView) v.findViewById(R.id.zauth_std_subheading); 
        final Button useExisting = (Button) v.findViewById(R.id.zauth_playerid_conflict_use_existing_wfn);
        final Button saveToNew = (Button) v.findViewById(R.id.zauth_playerid_conflict_save_to_new);
        final Button cancel = (Button) v.findViewById(R.id.zauth_playerid_conflict_cancel);
        
        // The one username is formatted into the heading, the subheading and the Use-existing
        // label.
        final String username = mArgs.getString("com.meldelix.wfn.auth.username");
        
        heading.setText(getString(R.string.zauth_playerid_conflict_title, username));
        subheading.setText(getString(R.string.zauth_playerid_conflict_text, username));
        useExisting.setText(getString(R.string.zauth_playerid_conflict_use_existing_wfn, username));
        
        
        // Click listener for "Use Existing" button
        useExisting.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();
                // The first flag set to true means keeping the existing account, so the remote
                // player ID is the one passed.
                activity.onEndActivityPlayerIdResolution(true, false, 
                            mArgs.getString("com.meldelix.auth.playerid.remote"), 
                            mArgs.getBoolean("com.meldelix.auth.success"), 
                            (ZAuthConstants.ZAuthClientContext) mArgs.getSerializable("com.meldelix.wfn.auth.client.context"),
                            (ZAuthConstants.ZAuthClientResponseCode) mArgs.getSerializable("com.meldelix.auth.clientresponse"),
                            mArgs.getString("com.meldelix.auth.message")
                            );
            }
        });
        
        // Click listener for "Save to New" button
        saveToNew.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();
                // The second flag set to true means saving to a new account, so the local player
                // ID is passed instead.
                activity.onEndActivityPlayerIdResolution(false, true, 
                            mArgs.getString("com.meldelix.auth.playerid.local"), 
                            mArgs.getBoolean("com.meldelix.auth.success"), 
                            (ZAuthConstants.ZAuthClientContext) mArgs.getSerializable("com.meldelix.wfn.auth.client.context"),
                            (ZAuthConstants.ZAuthClientResponseCode) mArgs.getSerializable("com.meldelix.auth.clientresponse"),
                            mArgs.getString("com.meldelix.auth.message")
                            );
            }
        });
        
        // Click listener for "Cancel" button
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();
                // Both flags are false and the player ID is null; the rest of the pending outcome
                // is still forwarded, just as the other buttons do.
                activity.onEndActivityPlayerIdResolution(false, false, null, 
                            mArgs.getBoolean("com.meldelix.auth.success"), 
                            (ZAuthConstants.ZAuthClientContext) mArgs.getSerializable("com.meldelix.wfn.auth.client.context"),
                            (ZAuthConstants.ZAuthClientResponseCode) mArgs.getSerializable("com.meldelix.auth.clientresponse"),
                            mArgs.getString("com.meldelix.auth.message")
                            );
            }
        });
        
        return v;
    }
}
