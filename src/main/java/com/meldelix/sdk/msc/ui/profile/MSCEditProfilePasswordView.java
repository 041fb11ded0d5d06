/*
 * Builds the change-password form: a header with close and back buttons and three masked list
 * cells for the old, new and confirmation passwords. The view only lays out and labels the cells;
 * the fragment reads their values, validates them and sends the request. Header taps go to the
 * delegate, as onCloseMsc for close and onCloseView for back.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.ui.customwidgets.MSCEditProfileListCell;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePasswordView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener {
    private static String TAG = MSCEditProfilePasswordView.class.getSimpleName();

    private MSCEditProfilePasswordViewDelegate mDelegate;

    public MSCEditProfilePasswordView(Context context) {
        super(context);
        initialize();
    }

    public MSCEditProfilePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MSCEditProfilePasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();

    }

    protected void initialize() {
        View v  = LayoutInflater.from(getContext()).inflate(R.layout.zln_profile_view_edit_password, this);
        // The context is cast to Activity here and again for the resources below, so this view
        // must be inflated with an Activity context. The ZAuthUtils touch listener is attached to
        // the inflated tree.
        ZAuthUtils.addTouchListenerForKeyboardDismissal((Activity) getContext(), null, v);

        MSCHeaderView header = ((MSCHeaderView)findViewById(R.id.header));
        // The header is null-checked; without it the close and back callbacks never fire.
        if (header != null) {
            header.setTitle(getContext().getResources().getString(R.string.edit_change_password));
            header.showCloseButton(true);
            header.showBackButton(true);
            header.setMSCHeaderListener(this);
        }

        // Set up EditProfileListCell Views
        // Get references to each list cell
        MSCEditProfileListCell oldPw = (MSCEditProfileListCell) findViewById(R.id.profile_password_old);
        MSCEditProfileListCell newPw = (MSCEditProfileListCell) findViewById(R.id.profile_password_new);
        MSCEditProfileListCell confirmPw = (MSCEditProfileListCell) findViewById(R.id.profile_password_confirm);

        // All three cells, including the confirmation, are switched to password input before their
        // labels are set.
        oldPw.setInputTypePassword(true);
        newPw.setInputTypePassword(true);
        confirmPw.setInputTypePassword(true);

        // Get string values for view attributes
        Resources r = ((Activity)getContext()).getResources();
        String oldPWString = r.getString(R.string.edit_old_password);
        String newPWString = r.getString(R.string.edit_new_password);
        String confPWString = r.getString(R.string.edit_confirm_password);
        // Each cell gets its label string as both its first and third arguments and an empty
        // second argument.
        oldPw.setData(oldPWString, "",oldPWString, true, false, 1);
        newPw.setData(newPWString, "", newPWString, true, false, 2);
        confirmPw.setData(confPWString, "", confPWString, true, false, 3);
    }

    public void setDelegate(MSCEditProfilePasswordView.MSCEditProfilePasswordViewDelegate delegate) {
        mDelegate = delegate;
    }

    public interface MSCEditProfilePasswordViewDelegate {
        void onCloseView(View view);
        void onCloseMsc(View view);
    }

    public interface MSCEditProfileViewDataSource {

    }

    @Override
    public void onHeaderCloseButtonClick(View view) {
        // Needs setDelegate to have run; the fragment sets it in onCreateView right after finding
        // this view.
        mDelegate.onCloseMsc(view);
    }

    @Override
    public void onHeaderBackButtonClick(View view) {
        mDelegate.onCloseView(view);
    }

}
