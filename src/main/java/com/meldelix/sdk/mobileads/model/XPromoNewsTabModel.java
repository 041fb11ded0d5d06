/*
 * Models a news-tab cross-promotion. On top of the base fields, it exposes auto-roll and badging
 * settings from the XPROMO_NEWSTAB content entry, image size and URL from the CONTENT entry, and a
 * localization map from the line item. The content-derived getters share one lazy pass through
 * assignAdContent, while getLocalizationMap reads the line item on every call.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.model.AdContent.ContentClass;

import java.util.Map;

public class XPromoNewsTabModel extends BaseXPromoModel {
    /**
     * Keys looked up in the map returned by getLocalizationMap; toString prints whatever the map
     * holds for each.
     */
    public interface LocalizationKeys {
        String TITLE = "xnewstab_title";
        String CLOSE = "xnewstab_close";
    }

    private boolean mAdContentAssigned = false;
    private int mAutoroll;
    private boolean mBadging;
    private int mImageWidth;
    private int mImageHeight;
    private String mImageURL;

    public Map<String, String> getLocalizationMap() {
        return getAdModel().getLineItemLocalizationMap();
    }

    public int getAutoroll() {
        assignAdContent();
        return mAutoroll;
    }

    public boolean getBadging() {
        assignAdContent();
        return mBadging;
    }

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
        sb.append(", autoroll: ").append(getAutoroll());
        sb.append(", badging: ").append(getBadging());
        sb.append(", imageWidth: ").append(getImageWidth());
        sb.append(", imageHeight: ").append(getImageHeight());
        sb.append(", imageURL: ").append(getImageURL());
        sb.append(", localizationTitle: ").append(getLocalizationMap().get(LocalizationKeys.TITLE));
        sb.append(", localizationClose: ").append(getLocalizationMap().get(LocalizationKeys.CLOSE));
        return sb.toString();
    }

    /**
     * One pass fills both groups of fields: an XPROMO_NEWSTAB entry sets autoroll and badging, and
     * a CONTENT entry sets the image fields. A later entry of the same class overwrites an earlier
     * one. Fields with no matching entry keep their defaults (0, false, null), and the flag stops
     * any rescan.
     */
    private void assignAdContent() {
        if (!mAdContentAssigned) {
            for (AdContent adContent : getAdModel().getAdContents()) {
                if (adContent.getContentClass() == ContentClass.XPROMO_NEWSTAB) {
                    mAutoroll = adContent.getAutoRoll();
                    mBadging = adContent.getBadging();
                } else if (adContent.getContentClass() == ContentClass.CONTENT) {
                    mImageWidth = adContent.getWidth();
                    mImageHeight = adContent.getHeight();
                    mImageURL = adContent.getPayload();
                }
            }
            mAdContentAssigned = true;
        }
    }
}
