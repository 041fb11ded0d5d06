package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.view.View;

/**
 * Interface provides methods for interacting with either
 * an Activity or Fragment context.
 */
interface AdContainer {
    /**
     * The Activity hosting the ad, whether the container is an Activity or a Fragment.
     */
    Activity getContext();
    void showAd(View view);
    void showAdOverlay(View view);
    void showAdOverlayCentred(View view);
    void closeAd();
    void hideOverlay(View view);
    void hideCloseButton();
    void showCloseButton();
}
