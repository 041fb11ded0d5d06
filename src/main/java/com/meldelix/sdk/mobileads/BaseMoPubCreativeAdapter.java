/*
 * Shared base for creative adapters built on MoPub. It builds the keyword string from an
 * impression id and a slot name. It reports every ad as direct, safe to rotate and safe to reuse.
 * Validation also requires a non-empty vendor integration code, which holds the MoPub ad unit id.
 * Visibility hooks do nothing, and an explicit click only writes a log entry.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

public abstract class BaseMoPubCreativeAdapter extends BaseCreativeAdapter {
    private static final String LOG_TAG;

    static {
        LOG_TAG = BaseMoPubCreativeAdapter.class.getSimpleName();
    }

    BaseMoPubCreativeAdapter(String appId, LineItem ad, AdTargetingParameters localTargetingParams, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration config) {
        super(ad, delegate, reportService, config);
    }

    /**
     * For example, ("abc", "home") gives "z_impression_id:abc,z_slot_name:home"; String.format
     * writes a null argument as "null".
     */
    static String buildMoPubKeywordString(String impressionId, String slotName) {
        return String.format("z_impression_id:%s,z_slot_name:%s", new Object[]{impressionId, slotName});
    }

    @Override
    public void onAdVisible() {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Explicit click not supported by MoPub creative adapters");
        }
    }

    /**
     * The three capability queries below return true with no conditions.
     */
    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        return true;
    }

    @Override
    public AdValidation validateAd() {
        AdValidation result = super.validateAd();
        if (result.isValid()) {
            String vic = this.mContent.getVic();
            // A null or empty vendor integration code sets the error message; the base result is
            // left as it is otherwise.
            if (result.isValid() && TextUtils.isEmpty(vic)) {
                result.errorMessage = "mopub ad unit id is missing";
            }
        }
        return result;
    }
}
