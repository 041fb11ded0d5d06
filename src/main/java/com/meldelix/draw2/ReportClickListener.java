/*
 * Click listener that opens the report dialog for the shared image.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.manager.SMCSReportManager;

public class ReportClickListener implements View.OnClickListener
{
    final ShareDialogActivity activity;

    public ReportClickListener(ShareDialogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Display confirmation dialog with pseudo-report CS link...
        final String reportUrl = ShareDialogActivity.getReferenceUri(activity) != null ?
                ShareDialogActivity.getReferenceUri(activity) : ShareDialogActivity.getFeedItemUri(activity);
        // The reference URI is used when it is not null; otherwise the feed item URI is used.
        SMCSReportManager.getInstance().showReportImageDialog(activity, reportUrl);
    }
}
