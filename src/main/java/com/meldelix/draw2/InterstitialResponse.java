/*
 * Gson target for the interstitial query reply; only url is read.
 */
package com.meldelix.draw2;

class InterstitialResponse {
    // whatever else might be in there is ignored.
    // the existence of this url is a signal that there is an interstitial.
    public String url;
}
