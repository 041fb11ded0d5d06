/*
 * Supplies default behaviour shared by creative adapters: it holds the line item, the content
 * chosen for it, the delegate, container, report service and configuration, and implements the
 * CreativeAdapter callbacks with no-op or fixed defaults for subclasses to override. Content is
 * fixed at construction, either passed in or picked from the line item's contents. Clicks open the
 * line item's redirect URL through the delegate and are reported regardless. Confirm-dismiss
 * dialogs for watch-to-earn line items are built here from the line item's localization map with
 * English fallbacks.
 */
package com.meldelix.sdk.mobileads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.model.AdContent.ContentClass;
import com.meldelix.sdk.zap.model.LineItem;

import java.util.Map;

abstract class BaseCreativeAdapter implements CreativeAdapter {
    /**
     * Cleared by destroyAd; each use of it in this class checks for null, so callbacks arriving
     * after destruction do nothing through it.
     */
    CreativeAdapterDelegate mDelegate;
    final AdContent mContent;
    LineItem mAd;
    /**
     * Not assigned in this class; onCloseAllowedChanged does nothing while it is null.
     */
    AdContainer mContainer;
    final AdReportService mReportService;
    final AdConfiguration mConfiguration;

    BaseCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration) {
        this(lineItem, delegate, reportService, configuration, null);
    }

    BaseCreativeAdapter(LineItem lineItem, CreativeAdapterDelegate delegate, AdReportService reportService, 
            AdConfiguration configuration, AdContent content) {
        mDelegate = delegate;
        mAd = lineItem;
        // Without given content, pick it from the line item
        if (content == null) {
            // selectAdContent reads mAd, so mAd must be assigned before this call; the result may
            // be null, which validateAd later reports.
            mContent = selectAdContent();
        } else {
            mContent = content;
        }
        mReportService = reportService;
        mConfiguration = configuration;
    }

    CreativeAdapterDelegate getDelegate() {
        return mDelegate;
    }

    /**
     * The click is reported even when the redirect URL is empty or the delegate is gone; only
     * opening the URL and the click callback need both.
     */
    protected void doClick() {
        String redirectURL = mAd.getRedirectURL();
        if (!TextUtils.isEmpty(redirectURL)) {
            if (mDelegate != null) {
                mDelegate.openURL(redirectURL);
                mDelegate.onClickedAd(this);
            }
        }
        mReportService.reportClick(mAd, redirectURL);
    }

    @Override
    public void showToast(String message, int length) {
        // Intentional to be empty.
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public void showDirectAd() {
        // s/b overridden
    }

    /**
     * Defaults: rotation is allowed and reuse is refused; subclasses override these as needed.
     */
    @Override
    public boolean isSafeToRotate() {
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        return false;
    }

    @Override
    public void onReusedAd(LineItem lineItem) {
        // s/b overridden
    }

    /**
     * Returns the first content whose class is CONTENT or THIRDPARTY, in the order the line item
     * lists them. For contents [some other class, THIRDPARTY, CONTENT] the THIRDPARTY one is
     * chosen; with no match or an empty list the result is null.
     */
    protected AdContent selectAdContent() {
        AdContent adContent = null;
        for (AdContent content : mAd.getAdContents()) {
            ContentClass contentClass = content.getContentClass();
            if (ContentClass.CONTENT.equals(contentClass) || ContentClass.THIRDPARTY.equals(contentClass)) {
                adContent = content;
                break;
            }
        }
        return adContent;
    }

    @Override
    public void onCloseAllowedChanged() {
        // Both the container and the delegate must be present; the delegate's isCloseAllowed
        // decides whether the close button is shown or hidden.
        if (mContainer != null && mDelegate != null) {            
            if (mDelegate.isCloseAllowed()) {
                mContainer.showCloseButton();
            } else {
                mContainer.hideCloseButton();
            }
        }
    }

    @Override
    public void requestClose() {
        if (mDelegate != null) {
            mDelegate.onCreativeAdapterRequestClose(this);
        }
    }

    @Override
    public void destroyAd() {
        // Only the delegate is dropped; the line item, content and container stay referenced.
        mDelegate = null;
    }

    @Override
    public AdValidation validateAd() {
        AdValidation resValidation = new AdValidation();

        // Missing content is the only failure checked here; no errorMessage is assigned otherwise.
        if (mContent == null) {
            resValidation.errorMessage = "ad response had no content";
        }
        return resValidation;
    }

    @Override
    public void onCallerActivityResume() {
        // Intentional to be empty.
    }

    @Override
    public void onCallerActivityPause() {
        // Intentional to be empty.
    }

    /**
     * Each text comes from the localization map under its key and falls back to English when the
     * map is null, the key is absent or its value is null. For example, a map holding only
     * confirmDismissStopButton gives that stop label with the default message and "No". The stop
     * listener goes on the positive button and the resume listener on the negative one.
     */
    protected static AlertDialog getConfirmDismissDialog(Context context, LineItem lineItem, OnClickListener onStopClickListener,
            OnClickListener onResumeClickListener) {
        // Initialize the confirm dismiss dialog.
        Map<String, String> lineItemLocalizationMap = lineItem.getWatchToEarnLocalizationMap();

        String lineItemWatchDismissMessage = null;
        if (lineItemLocalizationMap != null && lineItemLocalizationMap.containsKey("confirmDismissMessage")) {
            lineItemWatchDismissMessage = lineItemLocalizationMap.get("confirmDismissMessage");
        }
        if (lineItemWatchDismissMessage == null) {
            // English By Default.
            lineItemWatchDismissMessage = "Are you sure you want to exit? You won't get the reward.";
        }

        String lineItemWatchDismissStop = null;
        if (lineItemLocalizationMap != null && lineItemLocalizationMap.containsKey("confirmDismissStopButton")) {
            lineItemWatchDismissStop = lineItemLocalizationMap.get("confirmDismissStopButton");
        }
        if (lineItemWatchDismissStop == null) {
            // English By Default.
            lineItemWatchDismissStop = "Yes";
        }

        String lineItemWatchDismissResume = null;
        if (lineItemLocalizationMap != null && lineItemLocalizationMap.containsKey("confirmDismissResumeButton")) {
            lineItemWatchDismissResume = lineItemLocalizationMap.get("confirmDismissResumeButton");
        }
        if (lineItemWatchDismissResume == null) {
            // English By Default.
            lineItemWatchDismissResume = "No";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(lineItemWatchDismissMessage);
        builder.setPositiveButton(lineItemWatchDismissStop, onStopClickListener);
        builder.setNegativeButton(lineItemWatchDismissResume, onResumeClickListener);

        return builder.create();
    }

    /**
     * Provider request result states.
     */
    interface ProviderRequestResult {
        /** Constant for the success code */
        String SUCCESS = "success";
        /** Constant for the bad/unable to parse response code */
        String INVALID_RESPONSE = "invalid_response";
        /** Constant for the communication error code */
        String COMMUNICATION_ERROR = "communication_error";
        /** Constant for the unavailable inventory error code */
        String UNAVAILABLE_INVENTORY = "unavailable_inventory";
    }
}
