/*
 * Click handler for the recommended-galleries cell. It logs an analytics event and opens
 * RecommendedFollowsActivity only if the parental-control check on the owner's activity passes.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.activity.RecommendedFollowsActivity;
import com.meldelix.draw2.model.SMParentalControlModel;

class RecommendedArtistsClickListener implements View.OnClickListener {
	
	@Override
	public void onClick(final View v) {
		AnalyticsTracker.getInstance().logFlowSimple("recommended_artists", "", "clicked", "");

		if (SMParentalControlModel.getInstance().isAvailableWithDialog(owner.getActivity())) {
			final Intent intent = new Intent(owner.getActivity(), RecommendedFollowsActivity.class);
			owner.startActivity(intent);
		}
	}
	
	final ProfileFragment2 owner;
	RecommendedArtistsClickListener(final ProfileFragment2 f)
	{
		owner = f;
	}
}
