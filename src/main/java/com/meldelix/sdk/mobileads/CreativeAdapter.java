/*
 * Contract for a creative adapter: validate, load and show into a container or as a direct ad,
 * react to visibility and to the calling activity pausing and resuming, handle close requests and
 * reuse with a new line item, and answer whether it is direct, reusable or rotatable.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.zap.model.LineItem;

interface CreativeAdapter {
    void destroyAd();

    void doExplicitClick();

    boolean isDirect();

    boolean isSafeToReuse();

    boolean isSafeToRotate();

    void loadAd(Activity activity);

    void onAdHidden();

    void onAdVisible();

    void onCallerActivityPause();

    void onCallerActivityResume();

    void onCloseAllowedChanged();

    void onReusedAd(LineItem lineItem);

    void requestClose();

    void showAd(AdContainer adContainer);

    void showDirectAd();

    void showToast(String message, int duration);

    AdValidation validateAd();
}
