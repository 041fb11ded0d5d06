/*
 * Runs the request for Facebook publish permission for whatever listener callers stored through
 * the static setters before launching it. If there is no open session, it reports denial, clears
 * the listener and finishes straight away. Otherwise it shows a loading dialog and asks for
 * "publish_stream" with request code 101. onActivityResult passes that result to the session and
 * reports a grant when the permission is now present. onPause and onDestroy each post
 * FacebookSessionTask to the UI thread.
 */
package com.meldelix.draw2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.meldelix.draw2.FacebookErrorTask;
import com.meldelix.draw2.FacebookPermissionListener;
import com.meldelix.draw2.FacebookSessionCallback;
import com.meldelix.draw2.FacebookSessionTask;
import com.meldelix.draw2.LoadingDialog;
import com.meldelix.sdk.misocial.TrackWrapper;

import java.util.Arrays;

/**
 * This class exists to track the activity that occurs around acquiring
 * the publish_stream permission from facebook.
 * <p/>
 * This Activity will launch and immediately ask for the permission. When
 * the result comes back, onGranted() is called if the facebook session
 * now has the permission.
 * <p/>
 * You configure this Activity using static methods.
 */
public class SMFacebookActivity extends Activity {
    private static final String TAG = SMFacebookActivity.class.getSimpleName();
    /**
     * Static, so every instance shares one listener. It must be set before the activity starts,
     * because onCreate may report to it at once.
     */
    private static FacebookPermissionListener callback;
    private LoadingDialog progressDialog;

    /**
     * These static accessors let helper classes reach this activity's private dialog and failure
     * handling.
     */
    public static LoadingDialog getProgressDialog(SMFacebookActivity activity) {
        return activity.progressDialog;
    }

    public static void postLoginFailure(SMFacebookActivity activity, Activity caller) {
        activity.postLoginFailure(caller);
    }

    public static FacebookPermissionListener setCallbackAndGet(FacebookPermissionListener facebookPermissionListener) {
        SMFacebookActivity.callback = facebookPermissionListener;
        return facebookPermissionListener;
    }

    public static FacebookPermissionListener getCallback() {
        return callback;
    }

    public static void setCallback(FacebookPermissionListener facebookPermissionListener) {
        SMFacebookActivity.callback = facebookPermissionListener;
    }

    private void postLoginFailure(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new FacebookErrorTask(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A bare transparent view means the activity draws nothing of its own behind the
        // permission flow.
        View v = new View(this);
        v.setBackgroundColor(Color.TRANSPARENT);
        setContentView(v);

        Session session = Session.getActiveSession();
        // A null or closed session cannot request permissions. The error task goes to the main
        // looper, and the listener hears onDenied before it is cleared.
        if (session == null || session.isClosed()) {
            postLoginFailure(this);

            if (callback != null) {
                callback.onDenied();
            }

            setCallback(null);
            finish();
        } else {
            this.progressDialog = new LoadingDialog(this);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();

            // onActivityResult matches on this request code 101 to recognise the permission reply.
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList(new String[]{"publish_stream"})).setRequestCode(101);

            String fbVersion = TrackWrapper.getFBAppVersion(this);
            // A version string starting with "1" (for example "1.9", but also "12.0") turns off
            // single sign-on, so the permission dialog does not go through the installed Facebook
            // app.
            if (fbVersion != null && fbVersion.startsWith("1")) {
                newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            }

            newPermissionsRequest.setCallback(new FacebookSessionCallback(this));

            // Any exception from the request is reported as a denial, and the activity finishes.
            try {
                session.requestNewPublishPermissions(newPermissionsRequest);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onDenied();
                }
                finish();
            }
        }
    }

    protected void onPause(){
        runCallbackOnUiThread();
        super.onPause();
    }

    //The onDestroy method is called when the activity is destroyed
    protected void onDestroy(){
        // Together with onPause, this usually runs FacebookSessionTask twice in one lifecycle,
        // once per callback.
        runCallbackOnUiThread();
        super.onDestroy();
    }

    /**
     * For code 101 the session processes the result first, so that its permission list includes
     * the new grant before it is checked. If the permission is missing, no listener call is made
     * here. Any other request code counts as a denial only when resultCode is 0 (RESULT_CANCELED).
     * Every path then finishes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, data);
            }

            if (session != null && session.getPermissions().contains("publish_stream") && callback != null) {
                callback.onGranted();
            }
        } else if (resultCode == 0 && callback != null) {
            callback.onDenied();
        }
        finish();
    }

    /**
     * Synchronized on the activity, so the calls from onPause and onDestroy post their task one at
     * a time.
     */
    private synchronized void runCallbackOnUiThread() {
        runOnUiThread(new FacebookSessionTask(this));
    }
}
