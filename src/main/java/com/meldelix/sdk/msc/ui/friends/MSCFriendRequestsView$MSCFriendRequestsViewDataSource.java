/*
 * Supplies the hosting activity, which the requests view uses to manage its cursors.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;

public interface MSCFriendRequestsView$MSCFriendRequestsViewDataSource{
      public Activity getFragmentActivity();
}
