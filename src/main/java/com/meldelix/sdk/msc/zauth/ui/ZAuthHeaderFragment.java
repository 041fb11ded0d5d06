/*
 * Inflates the header bar used by the auth screens and makes its back button behave like the
 * system back key by calling the host activity's onBackPressed.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldelix.sdk.wfn.manager.R;

public class ZAuthHeaderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View v = inflater.inflate(R.layout.zln_auth_fragment_header, container, false);


        Button btnBack = (Button) v.findViewById(R.id.zauth_button_back);
        // findViewById returns null when the inflated layout has no back button; the header then
        // has no back action.
        if (btnBack != null)
        {
            btnBack.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        return v;
    }
    
}
