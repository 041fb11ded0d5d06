/*
 * Base for fragments that show a banner ad in their layout's R.id.burstly_wrapper container.
 * onActivityCreated creates the banner only when the ad manager is supported and the ads SDK has
 * started. The banner is not attached there. It is added to or removed from the container by
 * setUserVisibleHint and setAdsEnabled, and each add or remove is paired with onViewShown or
 * onViewHidden. onDestroyView destroys it. Subclasses supply the placement through getAdPlacement,
 * which BannerTrackingDelegate also reads when logging.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

public abstract class BannerAdFragment extends BaseFragment {

    private BannerView bannerView;
    /**
     * Starts true and is kept even while no banner exists, so a later setUserVisibleHint call
     * still respects a disable made earlier.
     */
    private boolean adsEnabled = true;
    private ViewGroup adContainer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If support, SDK start, container or banner creation fails, bannerView stays null and
        // every later visibility change does nothing.
        if (SMAdManager.isSupported() && MeldelixAdsManager.wasStarted()) {
            adContainer = (ViewGroup) getView().findViewById(R.id.burstly_wrapper);

            if (adContainer != null) {
                bannerView = MeldelixAdsManager.createBannerView(getActivity(), getAdPlacement());

                if (bannerView != null) {
                    bannerView.setDelegate(new BannerTrackingDelegate(this));
                }
            }
        }
    }

    public abstract String getAdPlacement();

    @Override
    public void onDestroyView() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can run before onActivityCreated; bannerView is null then and the call has no
        // effect. Becoming invisible while attached detaches the banner. Otherwise, with ads
        // enabled and the banner detached, it is attached.
        if (bannerView != null && adContainer != null) {
            if (!isVisibleToUser && bannerView.getParent() != null) {
                bannerView.onViewHidden();
                adContainer.removeView(bannerView);
            } else if (adsEnabled && bannerView.getParent() == null) {
                adContainer.addView(bannerView);
                bannerView.onViewShown();
            }
        }
    }

    /**
     * The attach or detach happens only while the fragment is not hidden (isHidden). Otherwise
     * only the flag changes, and setUserVisibleHint applies it later.
     */
    protected void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;

        if (bannerView != null) {
            if (enabled && !isHidden() && bannerView.getParent() == null) {
                adContainer.addView(bannerView);
                bannerView.onViewShown();
            } else if (!enabled && !isHidden() && bannerView.getParent() != null) {
                bannerView.onViewHidden();
                adContainer.removeView(bannerView);
            }
        }
    }

}
