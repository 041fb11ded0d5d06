package com.meldelix.sdk.zap.mraid.util;

import android.widget.Toast;

import com.meldelix.sdk.zap.mraid.MRAIDDelegate;
import com.meldelix.sdk.zap.mraid.MRAIDSupportedFeatures;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;

import java.util.List;

public abstract class MRAIDBaseDelegate implements MRAIDDelegate {

    @Override
    public MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView webView) {
        return new MRAIDSupportedFeatures(webView.getContext());
    }

    @Override
    public void proceed(MRAIDWebView webView) {
        close(webView);
    }

    @Override
    public void toast(MRAIDWebView webView, String message, int duration) {
        Toast.makeText(webView.getContext(), message, duration > 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getContacts(MRAIDWebView webView, int offset, int limit, GetContactsCallback callback) {
        MRAIDGetContactsBlock.getContacts(webView.getContext(), offset, limit, callback);
    }

    @Override
    public void getContactPhotos(MRAIDWebView webView, List<String> contactIds, GetContactPhotosCallback callback) {
        MRAIDGetContactPhotosBlock.getContactPhotos(webView.getContext(), contactIds, callback);
    }
}
