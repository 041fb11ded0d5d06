/*
 * Runs in two phases. First, doInBackground calls completeLogin off the main thread. Then
 * onPostExecute calls onLoginComplete, which starts PostLoginTask and, while holding the
 * application's lock, sets the logged-in flag and shows the initial screen. PostLoginTask reads
 * this task's app and userId fields, so both are fixed at construction.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMSetupModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;

/**
 * Completes the login in the background, then marks the user as logged in and starts
 * loading the user's data.
 */
public class LoginTask extends ZAsyncTask<Void, Void, Void> {
    final SomethingApplication app;
    final String userId;

    public LoginTask(final SomethingApplication app, final String userId) {
        super();
        this.app = app;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        completeLogin();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoginComplete(result);
    }

    protected Void completeLogin(Void ... params) {
        // Counts the login completion for analytics and tags it wifi or 3g, depending on whether
        // Wi-Fi is connected at this moment.
        AnalyticsTracker.getInstance().logCountEvent("start_up", new String[]{"login", "complete", app.isWifiConnected() ? "wifi" : "3g" }, 1);

        SomethingApplication.getEventBus().post(new LoadingTextEvent(this, LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_complete_login)));

        // Clears the instances first, so the getMatchListModel call that follows runs against the
        // emptied manager. The cache is trimmed afterwards.
        SomethingApplication.getDataManagerFrom(app).clearInstances();
        SomethingApplication.getDataManagerFrom(app).getMatchListModel();
        SomethingApplication.getDataManagerFrom(app).trimCache();

        // The daily content properties are keyed by the user id from the shared credentials, not
        // by this task's userId field.
        SomethingApplication.getDataManagerFrom(app).getDailyContentModel().updatePropertiesModelUser(AppCredentials.SHARED_INSTANCE.getUserId());

        SMSetupModel smSetupModel = DependencyManager.getInstance().getSetup();
        // When a locale-specific match list is present, it replaces the generic one before the
        // data is applied to the tutorial flags. initialModelData is then set to null, so a later
        // login skips this block and the data is applied at most once.
        if (smSetupModel != null && smSetupModel.initialModelData != null) {
            if (smSetupModel.initialLocaleModelData != null && smSetupModel.initialLocaleModelData.matchList != null) {
                smSetupModel.initialModelData.matchList = smSetupModel.initialLocaleModelData.matchList;
            }
            SomethingApplication.getTutorialFlagsFrom(app).applyInitialModelData(smSetupModel.initialModelData);
            smSetupModel.initialModelData = null;
        }

        // pendFlag is true only if this call is the one that set sync-pending. If a sync was
        // already pending, the flag stays set and syncRemoteModels receives false.
        boolean pendFlag = false;

        if (!SomethingApplication.isSyncPending(app)) {
            SomethingApplication.setSyncPending(app, true);
            pendFlag = true;
        }

        app.syncRemoteModels(pendFlag);

        // Offer clients are started with the user id from the shared credentials.
        SMAdManager.getInstance().startOfferClients(AppCredentials.SHARED_INSTANCE.getUserId());

        return null;
    }

    /**
     * Runs on the thread that receives onPostExecute. PostLoginTask is queued on the application's
     * worker handler before the logged-in flag is set, so loading user data begins before the
     * initial screen starts.
     */
    protected void onLoginComplete(Void result) {
        super.onPostExecute(result);
        new PostLoginTask(this).execute(SomethingApplication.getWorkerHandlerOf(app));
        // Holding the application's lock makes setting the logged-in flag and starting the initial
        // screen one step for any other code that also synchronizes on the application.
        synchronized (app) {
            SomethingApplication.setLoggedIn(app, true);
            SomethingApplication.getInstance().startInitialScreen();
        }
    }
}
