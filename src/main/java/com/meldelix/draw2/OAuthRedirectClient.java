/*
 * Web view client that watches the Twitter sign-in page for the app's callback address. Once that
 * address is reached, it hands the OAuth verifier back to the caller as the activity's result and
 * closes the activity.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.draw2.activity.SMTwitterOAuthActivity;
import com.meldelix.draw2.googleplay.free.R;

//Custom OAuth Redirect Handler
public class OAuthRedirectClient extends WebViewClient
{
    final SMTwitterOAuthActivity activity;
    
    public OAuthRedirectClient(SMTwitterOAuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        boolean urlHandled = false;
        String callbackUrl = activity.getResources().getString(R.string.twitter_callback);

        // Any URL that contains the callback string counts, not only an exact match. Returning
        // true keeps the web view from loading it, and all other URLs load normally.
        if (url.contains(callbackUrl))
        {
            Uri uri = Uri.parse(url);

            // OAuth authorization completed
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            // If the redirect has no oauth_verifier parameter, the extra is stored as null and
            // RESULT_OK is still set.
            SMTwitterOAuthActivity.getResultIntent(activity).putExtra("oauth_verifier", oauthVerifier);
            activity.setResult(Activity.RESULT_OK, SMTwitterOAuthActivity.getResultIntent(activity));
            activity.finish();

            urlHandled = true;
        }

        return urlHandled;
    }
}
