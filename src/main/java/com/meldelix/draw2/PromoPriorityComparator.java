/*
 * Raw Comparator that PromoResponseHandler uses to sort fetched promos; both arguments are cast to
 * SMPromoVO, so other element types throw ClassCastException.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.promos.SMPromoVO;

import java.util.Comparator;

class PromoPriorityComparator implements Comparator {
    final PromoScheduler owner;

    PromoPriorityComparator(PromoScheduler promoScheduler) {
        this.owner = promoScheduler;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return comparePriority((SMPromoVO) obj, (SMPromoVO) obj2);
    }

    // Orders promos by descending priority.
    public int comparePriority(SMPromoVO promo, SMPromoVO otherPromo) {
        // Example: priorities 5 and 2 give -1, so the promo with 5 sorts first; equal priorities
        // give 0.
        return promo.getPriority() < otherPromo.getPriority() ? 1 : promo.getPriority() > otherPromo.getPriority() ? -1 : 0;
    }
}
