/*
 * Handles link navigation in the offer wall's web view. http and https links load in the same
 * view, and any other scheme leaves the app through an ACTION_VIEW intent.
 */
package com.meldelix.draw2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.draw2.ads.ObrorioOfferWall;

public class ObrorioWebViewClient extends WebViewClient {
    final ObrorioOfferWall wall;

    public ObrorioWebViewClient(ObrorioOfferWall owner) {
        wall = owner;
    }

    /**
     * Override url loading. If the url starts with http or https, tell the view to load the url. Anything else
     * is opened with an ACTION_VIEW intent, after stripping a leading "tpbow" prefix.
     *
     * @param view the web view
     * @param url the url to load
     * @return always true
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            view.loadUrl(url);
        } else {
            String realUrl = url;
            // Example: tpbowfoo:bar becomes foo:bar before it is parsed into the intent's Uri.
            if (url.startsWith("tpbow")) {
                realUrl = url.substring("tpbow".length());
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
            // If no installed app can open the link, the exception is ignored and the page stays
            // as it is.
            try {
                wall.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // no installed app handles this url
            }
        }
        // Returning true tells the WebView this method handled the URL, including the http case,
        // where loadUrl was called explicitly.
        return true;
    }
}
