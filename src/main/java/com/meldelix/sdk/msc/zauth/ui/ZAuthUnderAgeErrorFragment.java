/*
 * Displays the under-age error page by inflating its layout and keeping the root view; it attaches
 * no listeners and sets no text.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.wfn.manager.R;

/**
 * Page to show when the user is determined to be under age.
 *
 */
public class ZAuthUnderAgeErrorFragment extends Fragment {
    
    /**
     * Root of the inflated under-age layout, assigned in onCreateView.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        mView = inflater.inflate(R.layout.zln_auth_fragment_error_under_age, container, false);

        Bundle args = getArguments();
        ZAuthAccountActivity activity = (ZAuthAccountActivity) getActivity();

        return mView;
    }
    
}
