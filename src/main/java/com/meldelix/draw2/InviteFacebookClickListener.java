/*
 * Send button for the Facebook invite screen. It reads the selected friend ids from the activity's
 * adapter and sends invites through FacebookManager with a FacebookConnectCallback. If nothing was
 * selected, it closes the activity.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.invite.InviteFacebookActivity;

import java.util.ArrayList;

public class InviteFacebookClickListener
    implements View.OnClickListener
{
    final InviteFacebookActivity activity;

    public InviteFacebookClickListener( final InviteFacebookActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( final View view )
    {
        final ArrayList<String> invitedIds = InviteFacebookActivity.getAdapter( activity ).getSelectedIds();

        // Send invites if any friends were selected, otherwise just close
        if( invitedIds.size() > 0 )
        {
            FacebookManager.getInstance().sendInvites( activity, invitedIds, new FacebookConnectCallback( this ) );
        }
        else
        {
            activity.finish();
        }
    }
}
