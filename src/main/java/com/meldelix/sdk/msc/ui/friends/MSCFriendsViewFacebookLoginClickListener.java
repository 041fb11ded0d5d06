/*
 * Handles the Facebook connect button in the friends view. It logs the click, initializes the
 * Facebook connector with the manager's app id, and starts the login with the data source's
 * activity. Failures are only logged, while a success reloads the Facebook list on the view's
 * thread if that tab is still showing.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.facebook.FacebookConnector;
import com.meldelix.sdk.msc.util.Log;

class MSCFriendsViewFacebookLoginClickListener
  implements View.OnClickListener
{
  final MSCFriendsView friendsView;

  MSCFriendsViewFacebookLoginClickListener(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public void onClick(View view)
  {
    // A position of -1 is used because this click does not come from a list cell.
    MSCManager.getZTrack().friendsListSelfFbPageClick("connect", "alphabetical", -1);
    // initialize runs before connectToFacebook on every click, so the connector has the app id
    // before the login starts.
    FacebookConnector.initialize(this.friendsView.getContext(), MSCManager.getFacebookAppId());
    FacebookConnector.connectToFacebook(this.friendsView.mDataSource.getFragmentActivity(), new MscResponseListener<String>()
    {
      public void onError(MscMeldelixError error)
      {
        // Nothing else happens on failure: there is no retry and no message to the user, and the
        // view stays as it was.
        Log.e(MSCFriendsView.TAG, "Failed to login to facebook (" + error.getCode() + "): " + error.getMessage());
      }

      public void onSuccess(MscTaskResult<String> result)
      {
        // The reload is posted to the view instead of running inside the callback.
        friendsView.post(new Runnable()
        {
          public void run()
          {
            // Only reload if the Facebook tab is still the one being shown
            if (friendsView.mCurrentListType == 2)
              friendsView.refreshFriendsAllList(2);
          }
        });
      }
    });
  }
}
