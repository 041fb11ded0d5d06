/*
 * Web chrome client for the offer wall that hides the wall's progress indicator once the page
 * reports it has fully loaded.
 */
package com.meldelix.draw2;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.meldelix.draw2.ads.ObrorioOfferWall;

public class ObrorioChromeClient extends WebChromeClient {
    final ObrorioOfferWall wall;

    public ObrorioChromeClient(ObrorioOfferWall owner) {
        wall = owner;
    }

    /**
     * Hides the loading progress once the page has finished loading.
     *
     * @param view the web view
     * @param newProgress the new progress as a percentage
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only exactly 100 counts, so the progress indicator stays shown for every lower value.
        if (newProgress == 100) {
            wall.hideProgress();
        }
    }
}
