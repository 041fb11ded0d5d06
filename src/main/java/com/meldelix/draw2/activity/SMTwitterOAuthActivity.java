/*
 * Loads the URL passed in the "URL" extra into a WebView, where OAuthRedirectClient follows the
 * navigation. The launching intent is kept so that client can read it through getResultIntent.
 */
package com.meldelix.draw2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.OAuthRedirectClient;
import com.meldelix.draw2.googleplay.free.R;

public class SMTwitterOAuthActivity extends BaseActivity {
    private Intent intent;

    /**
     * Static access to the stored launch intent for the redirect client.
     */
    public static Intent getResultIntent(SMTwitterOAuthActivity activity) {
        return activity.intent;
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect before any view is inflated.
        setTheme(R.style.Theme_Something_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_oauth_activity);
        intent = getIntent();
        String url = null;
        if (intent.getExtras() != null && intent.getExtras().containsKey("URL")) {
            url = (String) intent.getExtras().get("URL");
        }

        // A missing URL returns RESULT_CANCELED along with the original intent.
        if (url == null) {
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new OAuthRedirectClient(this));
        webView.loadUrl(url);
    }
}
