/*
 * Callback the suggested friends fragment uses to hand a tapped friend's zid to its host.
 */
package com.meldelix.sdk.msc.ui.friends;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;

public interface MSCSuggestedFriendsFragment$MSCSuggestedFriendsFragmentDelegate extends MSCBaseFragment.MSCBaseFragmentDelegate {
    public void onCellClicked(String zid);
}
