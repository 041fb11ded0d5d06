// Stand-in for the MoPub ad SDK's banner listener, under the name the code writes.
package com.mopub.mobileads;

public interface MoPubView$BannerAdListener {
    void onBannerLoaded(MoPubView banner);

    void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

    void onBannerClicked(MoPubView banner);

    void onBannerExpanded(MoPubView banner);

    void onBannerCollapsed(MoPubView banner);
}
