/*
 * Forwards WebView callbacks to MRAIDWebView: load errors go to onFailedToStart, page finishes to
 * onPageFinished, and URL loads are offered to its MRAIDBridge first.
 */
package com.meldelix.sdk.zap.mraid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MRAIDWebViewClient extends WebViewClient
{
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Update page load boolean to complete
        if( view instanceof MRAIDWebView )
        {
            ((MRAIDWebView)view).onFailedToStart();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String URL)
    {
        if (view instanceof MRAIDWebView)
        {
            ((MRAIDWebView)view).onPageFinished(URL);
        }
        super.onPageFinished(view, URL);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String URL)
    {
        boolean shouldOverride = false;
        if (view instanceof MRAIDWebView)
        {
            MRAIDBridge bridge = ((MRAIDWebView)view).getBridge();
            shouldOverride = bridge.overrideUrlLoading(URL);
        }

        // A URL the bridge handles returns true, so the WebView does not navigate; otherwise the
        // default decision applies.
        return shouldOverride ? true : super.shouldOverrideUrlLoading(view, URL);
    }
}
