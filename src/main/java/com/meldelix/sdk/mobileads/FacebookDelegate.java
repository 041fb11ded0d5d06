/*
 * Host-supplied hook that shows a Facebook request dialog for a string payload and reports back
 * through the callback.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.zap.mraid.MRAIDDelegate;

import java.util.Map;

public interface FacebookDelegate {

    void showRequestDialog(Context context, Map<String, String> payload,
            MRAIDDelegate.FacebookRequestDialogCallback callback);

}
