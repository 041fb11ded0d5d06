/*
 * Ad service lifecycle: start with a Context and credit delegate, pause, resume, destroy, replace
 * the delegate.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

public interface AdService {
    void start(Context context, AdsDelegate delegate);

    void pause();

    void resume();

    void destroy();

    void setAdsDelegate(AdsDelegate delegate);
}
