/*
 * Adds image width, height and URL to the base cross-promotion model, taken from the line item's
 * CONTENT ad entry. The image getters fill these fields lazily on first access through
 * assignAdContent and return the cached values afterwards.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.model.AdContent.ContentClass;

import com.meldelix.sdk.zap.model.LineItem;
public class XPromoChicletModel extends BaseXPromoModel {
    private boolean mAdContentAssigned = false;
    private int mImageWidth;
    private int mImageHeight;
    private String mImageURL;

    public int getImageWidth() {
        assignAdContent();
        return mImageWidth;
    }

    public int getImageHeight() {
        assignAdContent();
        return mImageHeight;
    }

    public String getImageURL() {
        assignAdContent();
        return mImageURL;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", imageWidth: ").append(getImageWidth());
        sb.append(", imageHeight: ").append(getImageHeight());
        sb.append(", imageURL: ").append(getImageURL());
        return sb.toString();
    }

    /**
     * Scans the ad contents once per instance. If several entries are CONTENT, the last one wins;
     * if none is, width and height stay 0 and the URL stays null. The flag is set either way, so
     * later changes to the ad model are not picked up.
     */
    private void assignAdContent() {
        if (!mAdContentAssigned) {
            for (AdContent adContent : getAdModel().getAdContents()) {
                if (adContent.getContentClass() == ContentClass.CONTENT) {
                    mImageWidth = adContent.getWidth();
                    mImageHeight = adContent.getHeight();
                    mImageURL = adContent.getPayload();
                }
            }
            mAdContentAssigned = true;
        }
    }
}
