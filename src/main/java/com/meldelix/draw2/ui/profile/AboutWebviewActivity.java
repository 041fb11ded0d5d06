/*
 * Shows a web page in a WebView, taking the URL and the screen title from the launching intent's
 * "url" and "title" extras. The plain WebViewClient keeps followed links inside this view.
 */
package com.meldelix.draw2.ui.profile;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.googleplay.free.R;

public class AboutWebviewActivity extends BaseActivity {
    private String title = "Random";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_oauth_activity);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras. The title is stored before refreshTitle, which reads it
        // back through getScreenTitle.
        title = extras.getString("title");
        String url = extras.getString("url");
        WebView wv = (WebView) findViewById(R.id.webview);
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(url);

        refreshTitle();
    }

    @Override
    protected String getScreenTitle() {
        return title;
    }
}
