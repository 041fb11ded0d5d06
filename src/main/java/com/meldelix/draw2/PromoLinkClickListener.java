package com.meldelix.draw2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meldelix.draw2.model.promos.SMPromoVO;

/**
 * Opens the promo's click URL in an external viewer and logs a "viewed" flow.
 */
class PromoLinkClickListener implements View.OnClickListener {
    final PromoLinkCell cell;
    final SMPromoVO promo;
    
    PromoLinkClickListener(PromoLinkCell owner, SMPromoVO promo) {
        cell = owner;
        this.promo = promo;
    }
    
    @Override public void onClick(View v) {
        AnalyticsTracker.getInstance().logFlowSimple("promoted_link", promo.getTrackingId(),
                "viewed", "");
        // An ACTION_VIEW intent; startActivity throws if no app can handle the parsed URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.getClickUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // IF we perform this action in the context object, we must set this flag
        try {
            cell.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can open this link; ignore the click.
        }
    }
}
