/*
 * Static facade over MSCManager for the SDK's public calls. init hands the Context to
 * MSCManager.init, and the working methods fetch MSCManager.getInstance() and forward their
 * arguments unchanged. Asynchronous results arrive through the supplied MscResponseListener, while
 * getProfilesForPlayerIds and getLoggedInUserProfile also return a ControllerResponse directly.
 */
package com.meldelix.sdk.msc;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.services.Profile;

import java.util.List;
import java.util.Map;

/**
 * Final with a private constructor, so it is never instantiated or subclassed and acts only as a
 * set of static calls.
 */
public final class ZLNAPI {

    /**
     * Login modes forwarded as-is by startAuthLoginWithBehavior; the manager decides what each one
     * does.
     */
    public enum WfnAuthLoginBehavior {
        WfnAuthLoginBehaviorNormal,
        WfnAuthLoginBehaviorWFNSSOCheckOnly,
        WfnAuthLoginBehaviorNoSplash,
        WfnAuthLoginBehaviorAnonymousNoUI
    }

    /**
     * Selects which screen showUI asks the manager to open.
     */
    public enum WfnContentType {
        WfnContentTypeDefault,
        WfnContentTypeFriends,    
        WfnContentTypeProfile,
        WfnContentTypeEditProfile,
        WfnContentTypeEditProfileAccount,
        WfnContentTypeGames,
        WfnContentTypeFriendSelector,
    }

    private ZLNAPI() {
    }

    /**
     * Passes the Context straight to MSCManager.init, which sets up the manager that the
     * forwarding methods below obtain through getInstance().
     */
    public static void init(Context context) {
        MSCManager.init(context);
    }

    public static void setUserSessionManagerImplementation() {
        throw new RuntimeException("Not implemented");
    }

    public static void setTrackImplementation() {
        throw new RuntimeException("Not implemented");
    }

    public static void setDapiImplementation() {
        throw new RuntimeException("Not implemented");
    }

    public static void setLogLevel() {
        throw new RuntimeException("Not implemented");
    }

    public static void initializeWithCallback(MscResponseListener<Boolean> responseListener) {
        MSCManager.getInstance().initializeWithCallback(responseListener);
    }

    public static void refreshSessionsWithCallback(MscResponseListener<Boolean> responseListener) {
        MSCManager.getInstance().refreshSessionsWithCallback(responseListener);
    }

    public static void startAuthLoginWithBehavior(WfnAuthLoginBehavior wfnAuthLoginBehavior, MscResponseListener<Boolean> responseListener) {
        MSCManager.getInstance().startAuthLoginWithBehavior(wfnAuthLoginBehavior, responseListener);
    }

    public static void logoutWithCallback(MscResponseListener<Boolean> responseListener) {
        MSCManager.getInstance().logoutWithCallback(responseListener);
    }

    public static Map<String, Map<String, String>> getAuthContext() {
        return MSCManager.getInstance().getAuthContext();
    }

    public static void upgradeAccountToSnid(SNID snid, String authToken) {
        MSCManager.getInstance().upgradeAccountToSnid(snid, authToken);
    }

    /**
     * Returns the manager's ControllerResponse and also hands over the listener, so results may
     * come back both ways; minimal is forwarded untouched.
     */
    public static ControllerResponse getProfilesForPlayerIds(List<String> playerIds,
            boolean minimal,
            MscResponseListener<List<Profile>> responseListener) {
        return MSCManager.getInstance().getProfilesForPlayerIds(playerIds, minimal, responseListener);
    }

    public static ControllerResponse getLoggedInUserProfile() {
        return MSCManager.getInstance().getLoggedInUserProfile();
    }

    public static void setLoggedInUserProfileWithKey(String key,
            String value,
            MscResponseListener<Boolean> responseListener) {
        MSCManager.getInstance().setLoggedInUserProfileWithKey(key, value, responseListener);
    }

    /**
     * Gives no return value; the found profile reaches the caller only as a ControllerResponse
     * delivered to the listener.
     */
    public static void getProfileWithUsernameOrEmail(String usernameOrEmail,
            MscResponseListener<ControllerResponse> responseListener) {
        MSCManager.getInstance().getProfileWithUsernameOrEmail(usernameOrEmail, responseListener);
    }

    /**
     * Forwards the content type together with the calling Activity, so the manager has an Activity
     * to start the chosen screen from.
     */
    public static void showUI(WfnContentType wfnContentType, Activity currentActivity) {
        MSCManager.getInstance().showUI(wfnContentType, currentActivity);
    }

}
