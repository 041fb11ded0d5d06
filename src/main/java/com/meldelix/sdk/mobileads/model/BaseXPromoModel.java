/*
 * Wraps a LineItem and exposes its cross-promotion fields (slot name, size, request and impression
 * ids, target game, redirect and launch URLs) through read-only getters that delegate straight to
 * it. A subclass must call setAdModel before any getter, because every getter, including toString,
 * goes through getAdModel, which throws when no model is set.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.zap.model.LineItem;

abstract class BaseXPromoModel {

    private LineItem mAdModel;

    protected void setAdModel(LineItem adModel) {
        mAdModel = adModel;
    }

    /**
     * Throws IllegalStateException if setAdModel was never called or was given null, so callers
     * fail here instead of hitting a NullPointerException further down.
     */
    protected LineItem getAdModel() {
        if (mAdModel == null) {
            throw new IllegalStateException("Internal ad model uninitialized");
        }
        return mAdModel;
    }

    public String getXPromoAdSlotName() {
        return getAdModel().getAdSlotName();
    }

    public int getHeight() {
        return getAdModel().getHeight();
    }

    public int getWidth() {
        return getAdModel().getWidth();
    }

    public String getRequestId() {
        return getAdModel().getRequestId();
    }

    public String getImpressionId() {
        return getAdModel().getImpressionId();
    }

    public String getTargetGameName() {
        return getAdModel().getTargetGameName();
    }

    public long getTargetGameId() {
        return getAdModel().getTargetGameId();
    }

    public String getRedirectURL() {
        return getAdModel().getRedirectURL();
    }

    public String getLaunchURL() {
        return getAdModel().getLaunchURL();
    }

    @Override
    public String toString() {
        // Since every field is read through a getter, an unset model makes this throw the same
        // IllegalStateException.
        StringBuilder sb = new StringBuilder();
        sb.append("adSlotName: ").append(getXPromoAdSlotName());
        sb.append(", height: ").append(getHeight());
        sb.append(", width: ").append(getWidth());
        sb.append(", requestId: ").append(getRequestId());
        sb.append(", impressionId: ").append(getImpressionId());
        sb.append(", targetGameName: ").append(getTargetGameName());
        sb.append(", targetGameId: ").append(getTargetGameId());
        sb.append(", redirectURL: ").append(getRedirectURL());
        sb.append(", launchURL: ").append(getLaunchURL());
        return sb.toString();
    }
}
