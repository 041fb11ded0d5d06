/*
 * Callback the suggested friends view calls when its done button is clicked.
 */
package com.meldelix.sdk.msc.ui.interstitials;

import android.view.View;

public interface MSCSuggestedFriendsInterstitialView$MSCSuggestedFriendsInterstitialViewDelegate
{
	void onDoneClicked(View v);
}
