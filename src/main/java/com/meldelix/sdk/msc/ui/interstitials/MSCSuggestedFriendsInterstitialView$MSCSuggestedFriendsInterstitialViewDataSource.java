/*
 * Supplies the activity that manages the suggested friends list cursors.
 */
package com.meldelix.sdk.msc.ui.interstitials;

import android.app.Activity;

public interface MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDataSource
{
	Activity getFragmentActivity();
}
