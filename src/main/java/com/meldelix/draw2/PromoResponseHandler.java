/*
 * Turns a promo request response into a priority-sorted list of SMPromoVO and hands it to the user
 * cache, whose callback stores the list on the scheduler. Failures are ignored and post no event.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.promos.SMPromoVO;
import com.meldelix.sdk.promotions.PromoRequest.PromoRequestType;
import com.meldelix.sdk.promotions.PromoResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PromoResponseHandler implements PromoResponse {
    final PromoScheduler owner;

    PromoResponseHandler(PromoScheduler promoScheduler) {
        this.owner = promoScheduler;
    }

    @Override
    public void onSuccess(JSONObject response, PromoRequestType promoRequestType) {
        JSONArray data;
        try {
            data = response.getJSONArray("data");
        } catch (JSONException e) {
            // Without a "data" array nothing is stored and no event is posted.
            return;
        }
        List<SMPromoVO> arrayList = new ArrayList();
        for (int i = 0; i < data.length(); i++) {
            try {
                // An element that is not an object, or that SMPromoVO rejects with JSONException,
                // is skipped, so the list may be shorter than the array or even empty.
                arrayList.add(new SMPromoVO(data.getJSONObject(i)));
            } catch (JSONException e2) {
            }
        }
        Collections.sort(arrayList, new PromoPriorityComparator(this.owner));
        SomethingApplication.getDataManager().getUserCacheModel().getAssociatedUsers(arrayList, new AssociatedUsersCallback(this, arrayList));
    }

    @Override
    public void onFailure(int i, String str, PromoRequestType promoRequestType) {
    }
}
