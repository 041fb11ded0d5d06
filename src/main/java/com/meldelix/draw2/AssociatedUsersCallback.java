/*
 * Finishes a promo load: once the user cache reports the users linked to the fetched promos, the
 * sorted promo list is stored on the scheduler and a PromosLoadedEvent naming that scheduler is
 * posted on the app event bus.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserCacheModel.GetMultipleUserVOsCallback;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.List;
import java.util.Set;

class AssociatedUsersCallback implements GetMultipleUserVOsCallback {
    final PromoResponseHandler handler;
    final List promos;

    AssociatedUsersCallback(PromoResponseHandler promoResponseHandler, List list) {
        this.handler = promoResponseHandler;
        this.promos = list;
    }

    @Override
    public void completion(Set<SMUserVO> set) {
        this.handler.owner.promos = this.promos;
        SomethingApplication.getEventBus().post(new PromosLoadedEvent(this.handler.owner));
    }
}
