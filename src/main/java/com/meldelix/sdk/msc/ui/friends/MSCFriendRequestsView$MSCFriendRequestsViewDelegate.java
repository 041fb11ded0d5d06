/*
 * Callbacks the requests view fires for back, close and request-cell clicks, passing the clicked
 * view.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

public interface MSCFriendRequestsView$MSCFriendRequestsViewDelegate{
      public void onCloseView(View backClickedView);
      public void onClickedFriendRequest(View requestClickedView, String zid, String snid, String snuid);
      public void onCloseMsc(View closeClickedView);
}
