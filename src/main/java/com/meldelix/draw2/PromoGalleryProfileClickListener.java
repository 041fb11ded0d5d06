/*
 * On a tap of a promoted gallery image, logs a "promoted_gallery" view with the promo's tracking
 * id and opens the sponsor's profile, reading the promo from the cell at click time.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.profile.ProfileActivity;

class PromoGalleryProfileClickListener implements View.OnClickListener {
    final PromoGalleryCell owner;
    
    PromoGalleryProfileClickListener(PromoGalleryCell owner) {
        this.owner = owner;
    }
    
    @Override public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("promoted_gallery", owner.promo.getTrackingId(),
                "viewed", "");
        ProfileActivity.openProfile(owner.getContext(), owner.promo.getSponsorId());
    }
}
