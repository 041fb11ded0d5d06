/*
 * Base fragment that stores a delegate, set through setDelegate, which receives close and back
 * actions; MSCBaseActivity implements that delegate.
 */
package com.meldelix.sdk.msc.ui;

import android.support.v4.app.Fragment;

public abstract class MSCBaseFragment extends Fragment {
    protected MSCBaseFragmentDelegate mDelegate;

    public void setDelegate(MSCBaseFragmentDelegate delegate) {
        mDelegate = delegate;
    }

    public interface MSCBaseFragmentDelegate {
        void onCloseButtonClicked();

        void onBackButtonClicked();
    }
}
