package com.meldelix.sdk.zap.mraid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class URLRedirect {
    private static final String LOG_TAG = URLRedirect.class.getSimpleName();
    private String mURL;

    public URLRedirect(String url) {
        mURL = url;
    }

    /**
     * Open the URL
     * @param context
     * @return Whether the URL was able to be opened.
     */
    public boolean open(Context context) {
        boolean urlOpen = false;
        try {
            if (!TextUtils.isEmpty(mURL)) {
                // Lowercase the URL scheme
                int schemeSeparator = mURL.indexOf(":");
                if (schemeSeparator > 0) {
                    mURL = mURL.substring(0, schemeSeparator).toLowerCase(Locale.US) + mURL.substring(schemeSeparator);
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setData(Uri.parse(mURL));
                context.startActivity(browserIntent);
                urlOpen = true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error opening URL: " + mURL, e);
        }
        return urlOpen;
    }
}
