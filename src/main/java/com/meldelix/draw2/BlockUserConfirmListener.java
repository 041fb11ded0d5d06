/*
 * Runs when the user confirms a block. It unfollows the target user in the local followee model
 * and sends a block request to the user service. It then shows a confirmation toast right away.
 * The user id is reached through the chain of listeners that opened the dialog.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;

class BlockUserConfirmListener implements DialogInterface.OnClickListener {
    final ReportOptionListener parent;
    
    BlockUserConfirmListener(ReportOptionListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // parent.parent is the ReportUserClickListener that opened the options dialog, so userId
        // is the user whose report button was clicked.
        SomethingApplication
            .getDataManager()
            .getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId())
            .unfollowUser(parent.parent.userId);
        SomethingApplication
            .getSessionTracker()
            .getUserService()
            .block(parent.parent.userId, new BlockUserResponseHandler(this));

        // The toast is shown as soon as the request is sent, before the server answers, so it
        // appears even if the block later fails.
        String message = LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_blocked_user);
        Toast.makeText(SomethingApplication.getCurrentActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
