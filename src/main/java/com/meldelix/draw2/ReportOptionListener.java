/*
 * Handles a pick from the report/block options list. Index 1 opens the block confirmation dialog,
 * and every other index opens the report-user dialog.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.manager.SMCSReportManager;

class ReportOptionListener implements DialogInterface.OnClickListener {

    final ReportUserClickListener parent;
    ReportOptionListener(ReportUserClickListener parent) {
        this.parent = parent;
    };

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the position in the options adapter, so this mapping depends on the item order
        // in SomethingFragmentActivityReportBlockOptionList.
        if (which == 1) {
            parent.activity.showBlockConfirmDialog(
                parent.activity,
                R.string.key_share_block_user_title,
                new BlockUserConfirmListener(this)
            );
        } else {
            // The user id is read back from the report button tag that showReportButton set, which
            // is the same id the parent holds.
            SMCSReportManager.getInstance().showReportUserDialog(parent.activity, (String)parent.activity.reportButton.getTag());
        }
    }
}
