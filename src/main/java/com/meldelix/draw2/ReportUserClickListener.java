/*
 * Opens the report/block options dialog when the report button is clicked. It holds the activity
 * and the reported user's id, which ReportOptionListener and BlockUserConfirmListener later read
 * through this parent.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.googleplay.free.R;

class ReportUserClickListener implements View.OnClickListener {

    final BaseActivity activity;
    final String userId;

    ReportUserClickListener(final BaseActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        
        activity.showOptionsDialog(
            activity,
            R.string.key_share_report_user_title,
            new ReportOptionListener(this)
        );
    }
}
