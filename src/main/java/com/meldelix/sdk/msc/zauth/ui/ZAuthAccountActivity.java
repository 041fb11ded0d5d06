/*
 * Runs the whole sign-in flow in one FragmentActivity. On launch it picks a starting screen or a
 * background login, then swaps fragment screens on a back stack whose bottom entry is normally the
 * login picker. Start-up reads cached token state and the intent extras, keeps a splash dialog up
 * until content is ready, and branches into WFN, Facebook, GWF hoist, anonymous or email
 * verification paths. These paths run through ZAuthClient calls whose callbacks are helper objects
 * built with a reference back to this activity. Most paths meet in endActivity, which resolves a
 * player id where needed, notifies MSCManager listeners and finishes. Screen changes and header
 * updates wait on the mViewsAreReady semaphore. SharedPreferences hold the under-age flag, the
 * player id and the counters that throttle the upgrade and email verification prompts.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.core.anon.AnonymousAuth;
import com.meldelix.sdk.msc.AnonymousAuthManager;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSessionManager;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.SafeMscResponseListener;
import com.meldelix.api.util.AuthAccountInfo;
import com.meldelix.sdk.msc.controllers.GamesXpromoController;
import com.meldelix.sdk.msc.facebook.FacebookConnector;
import com.meldelix.sdk.msc.facebook.FacebookWrapper;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.msc.zauth.AuthTokenInfo;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientContext;
import com.meldelix.sdk.msc.zauth.ZAuthConstants.ZAuthClientResponseCode;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthDialogListener;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthErrorEmailNotFoundDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthForgotPasswordDialogFragment;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthForgotPasswordEmailSentDialogFragment;
import com.meldelix.sdk.wfn.manager.R;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

/**
 * Implements ZAuthDialogListener so the forgot-password dialog can report its outcome back here,
 * and this activity opens the follow-up dialog for it.
 */
public class ZAuthAccountActivity extends FragmentActivity implements ZAuthDialogListener {

    private static final String TAG = "ZAuthAccountActivity";

    /**
     * Request code matched in onActivityResult. A result with this code ends the activity as a
     * success whatever its resultCode is.
     */
    public static final int GAMES_XPROMO_ACTIVITY_CODE = 2013;
    /**
     * Read from MscMeldelixApplication at the end of onCreate. hoistGwfAccount passes it on to the
     * client.
     */
    private int mClientId;
    /**
     * Taken from the intent extras in determineStartPoint and passed to almost every ZAuthClient
     * request. It stays null when the intent carries no extras.
     */
    String mAppId;
    boolean mIsOfflineSupported;
    private final boolean mIsAnonLoginSupported;
    /**
     * Becomes null once the splash is removed, so removeSplashScreen does nothing when called
     * again.
     */
    protected Dialog mSplashDialog;

    // normal elements
    Button mFacebookButton;
    Button mAnonButton;
    Button mLoginButton;
    /**
     * Only set when the account manager started this activity. finish reports to it once and then
     * clears it.
     */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /**
     * Handed to the authenticator response in finish. While it stays null, meaning
     * confirmCredentials never ran, finish reports a cancel instead.
     */
    private Bundle mResultBundle = null;
    SharedPreferences mSharedPrefs;

    // state vars
    ZAuthConstants.ZAuthClientContext mCurrentAuthContext;
    /**
     * Cleared at the start of every login. When mGwfId is non-null, showUnderAgeError sends an
     * extra under-age tracking event with it and mGwfEmail.
     */
    String mGwfId;
    String mGwfEmail;
    /**
     * Sent with tracking events. endActivity also reads it: the value "msc_upgrade" turns a WFN
     * login with a cached Facebook token into WFN_UPGRADE.
     */
    private String mTaxonomyPath;
    /**
     * Starts with zero permits. showFragment and showAppropriateHeader each take one permit and
     * block uninterruptibly until one is free, so screen and header changes wait until a permit
     * has been released.
     */
    Semaphore mViewsAreReady;
    /**
     * Back stack size last handled by showAppropriateHeader. It stays 0 until the first update,
     * and showFragment reads that 0 to put the login picker beneath the first screen.
     */
    private int mOldBackStackSize;
    /**
     * The intent extras, shared by the flows. Several paths add keys and hand this same bundle to
     * fragments, so keys written by one path are still present for later screens.
     */
    Bundle mDataBundle = null;
    /**
     * Guards setMainContent so the main layout is set up only once per activity, however many
     * paths call removeSplashScreenAndAddContent.
     */
    private boolean mAlreadyShown = false;
    // Popup windows keyed by the fragment that shows them
    private static Map<Fragment, PopupWindow> popupWindowMap = new WeakHashMap<Fragment, PopupWindow>();
    ZAuthClient mZAuthClient;

    private static String mUniversalPlayerID;

    private String mAnonZid;

    // in experiments
    boolean mInShowSSOExperiment = false;
    boolean mRemoveEmailChallengeExperiment = false;
    boolean mSourceWfnUserNoToken = false;

    public ZAuthAccountActivity() {

        mIsAnonLoginSupported = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mOldBackStackSize = 0;
        // Registered before determineStartPoint can push the first screen.
        getSupportFragmentManager().addOnBackStackChangedListener(new ZAuthAccountActivityBackStackChangedListener(this));
        // Created before showSplashScreen and determineStartPoint because start paths can reach
        // showFragment, which acquires a permit from it.
        mViewsAreReady = new Semaphore(0);
        mAccountAuthenticatorResponse =
                getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        // Present only for account manager launches. onRequestContinued tells the account manager
        // that the request is still being worked on.
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        showSplashScreen();

        ZAuthUtils.initializeProgressAnimation(this);
        mZAuthClient = ZAuthClient.getInstance(this);

        // Must be ready before the under-age check below and before any flow that reads the prompt
        // counters or writes the player id.
        mSharedPrefs = getApplicationContext().getSharedPreferences("msc_shared_preferences", MODE_PRIVATE);

        // Written true by showUnderAgeError(true, ...). Once set, every later launch goes straight
        // to the under-age screen without reading the intent extras and without sending the
        // tracking event again.
        boolean userNoLongerEligible = mSharedPrefs.getBoolean("user.under.age", false);

        // Placeholder until a flow sets a real path such as "sso_gwf_before", "sso_gwf_after" or
        // "msc_upgrade".
        setTaxonomyPath("invalid_path");
        if (userNoLongerEligible) {
            this.showUnderAgeError(false, ZAuthConstants.ZAuthClientContext.UNKNOWN);
        }
        else {

            mDataBundle = getIntent().getExtras();
            determineStartPoint();
        }

        mClientId = MscMeldelixApplication.INSTANCE.getClientId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Any result from the games cross-promotion ends the login as a success, using the
            // context stored in login before the promotion was shown.
            case GAMES_XPROMO_ACTIVITY_CODE:
                this.endActivity(true, mCurrentAuthContext, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
                break;
            // For request code 64206, a canceled result that carries data makes the Facebook
            // button's queue reset the login buttons. Every result with this code is then passed
            // on to FacebookConnector.
            case 64206:
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (data != null) {
                        if (mFacebookButton != null) {
                            mFacebookButton.post(new ZAuthAccountActivityResetLoginButtons(this));
                        }
                    }
                }
                FacebookConnector.authorizeCallback(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, Bundle data) {

        // Only the forgot-password dialog is handled here. Its entered email is carried into the
        // dialog that confirms the email was sent, and other dialog types are ignored.
        if (dialog instanceof ZAuthForgotPasswordDialogFragment) {

            String email = data.getString("com.meldelix.wfn.auth.email");

            ZAuthForgotPasswordEmailSentDialogFragment emailSentDialog = new ZAuthForgotPasswordEmailSentDialogFragment();
            emailSentDialog.setEmail(email);
            emailSentDialog.show(getSupportFragmentManager(), "ZAuthForgotPasswordEmailSentDialogFragment");
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, Bundle data) {

        // The same dialog's negative outcome opens the email-not-found error dialog, prefilled
        // with the email the user typed.
        if (dialog instanceof ZAuthForgotPasswordDialogFragment) {

            String email = data.getString("com.meldelix.wfn.auth.email");
            ZAuthErrorEmailNotFoundDialogFragment emailNotFoundDialog = new ZAuthErrorEmailNotFoundDialogFragment();
            emailNotFoundDialog.setEmail(email);
            emailNotFoundDialog.show(getSupportFragmentManager(), "ZAuthErrorEmailNotFoundDialogFragment");
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();

        // With one back stack entry or none, the only screen left is the bottom one, so back ends
        // the sign-in as ERROR_USER_ABORTED instead of popping to an empty container.
        if (fm.getBackStackEntryCount() <= 1) {
            this.endActivity(false, ZAuthConstants.ZAuthClientContext.UNKNOWN, ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_ABORTED, "Back pressed", null, null, null);
        }
        else {
            // Pressing back on the under age screen leaves this activity
            Fragment f = fm.findFragmentByTag(ZAuthUnderAgeErrorFragment.class.getSimpleName());
            // This tag lookup works because showFragment tags each fragment with its simple class
            // name. Leaving from the under-age screen reports ERROR_USER_UNDER_AGE instead of a
            // plain abort.
            if (f != null) {
                this.endActivity(false, ZAuthConstants.ZAuthClientContext.UNKNOWN, ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_UNDER_AGE, "User is under the age of 13", null, null, null);
            }
            else {
                // Go back as normal if the back stack is big enough and the user isn't pressing back under age page.
                super.onBackPressed();
            }
        }

    }

    @Override
    public void finish() {

        // The response is cleared right after reporting, so a later finish call cannot report a
        // second result.
        if (mAccountAuthenticatorResponse != null) {

            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            }
            else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED,
                        "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    private boolean isXlargeScreen() {

        // The mask keeps only the screen-size bits of screenLayout. Only the XLARGE size class
        // counts; a large screen returns false.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * The back button belongs on screen only while the back stack holds more than one entry, and
     * only crossing that boundary changes the header. Going from 1 to 2 fades the logo out, fades
     * the back button in and shrinks the header from the taller to the shorter height. Going from
     * 2 to 3 changes nothing.
     */
    final void showAppropriateHeader(int newBackStackSize) {

        // Wait for mViewsAreReady semaphore to be released (it should be
        // released) once the views are ready to be animated:
        mViewsAreReady.acquireUninterruptibly();
        // Returns before touching any views. mOldBackStackSize is left as it was.
        if (isFinishing()) {
            return; // edge case where back button is pressed rapidly, so the
            // activity is already finishing.
        }

        boolean oldShowsBack = mOldBackStackSize > 1;
        boolean newShowsBack = newBackStackSize > 1;
        final View header = findViewById(R.id.zauth_header_outer);
        final View backBtn = findViewById(R.id.zauth_header_back_btn);
        final View logo = findViewById(R.id.zauth_header_logo);

        int shorterHeight = getResources().getDimensionPixelSize(R.dimen.auth_header_shorter_height);
        int tallerHeight = getResources().getDimensionPixelSize(R.dimen.auth_header_taller_height);

        if ((!oldShowsBack) && newShowsBack) {

            // On extra large screens the back button's visibility is simply toggled, with no fade
            // and no height change.
            if (isXlargeScreen()) {
                findViewById(R.id.zauth_header_back_btn).setVisibility(View.VISIBLE);
            }
            else {
                animateOutAndHideView(logo, android.R.anim.fade_out, null);
                showAndAnimateInView(backBtn, android.R.anim.fade_in, null);
                scaleViewVertically(header, tallerHeight, shorterHeight, null);
            }
        }
        else if (oldShowsBack && (!newShowsBack)) {

            if (isXlargeScreen()) {
                // INVISIBLE keeps the button's layout space, so the header does not reflow when it
                // disappears.
                findViewById(R.id.zauth_header_back_btn).setVisibility(View.INVISIBLE);
            }
            else {
                animateOutAndHideView(backBtn, android.R.anim.fade_out, null);
                showAndAnimateInView(logo, android.R.anim.fade_in, null);
                scaleViewVertically(header, shorterHeight, tallerHeight, null);
            }
        }

        // Recorded last, so the next call compares its new size against this one.
        mOldBackStackSize = newBackStackSize;
    }

    private void dumpBackStackToStderr() {

        Log.w(TAG, "Calling ZAuthAccountActivity#dumpBackStackToStderr");
        // The writer is flushed rather than closed, because closing it would also close
        // System.err.
        final PrintWriter pw = new PrintWriter(System.err);
        getSupportFragmentManager().dump("back stack dump: ", null, pw, null);
        pw.flush();
    }

    final void showAndAnimateInView(final View v, int anim, final Runnable runAfter) {

        // runOnUiThread runs the runnable at once when already on the UI thread and posts it there
        // otherwise, so these helpers work from callback threads. runAfter may be null.
        runOnUiThread(new ZAuthAccountActivityAnimateInView(this, v, anim, runAfter));

    }

    private void animateOutAndHideView(final View v, int anim, final Runnable runAfter) {

        runOnUiThread(new ZAuthAccountActivityAnimateOutView(this, anim, v, runAfter));

    }

    private void scaleViewVertically(final View v, final int start, final int end, final Runnable runAfter) {

        runOnUiThread(new ZAuthAccountActivityScaleViewVertically(this, v, end, start, runAfter));

    }

    /**
     * Each show method below builds a new fragment, attaches the given arguments when they are
     * non-null and pushes it through showFragment.
     */
    public void showLogin(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthAccountLoginFragment(), extras));
    }

    public void showSignUp(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthAccountSignupFragment(), extras));
    }

    public void showAccountUpgradeVerifyEmail(Bundle args) {

        showFragment(getFragmentWithArgs(new ZAuthVerifyEmailFragment(), args));
    }

    public void showEnterEmail(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthEnterEmailFragment(), extras));
    }

    /**
     * At most one login picker is kept. If one is already on the back stack, its arguments get the
     * new SSO flag and the back stack is popped down to it instead of pushing a second copy.
     */
    public void showLoginPickerMain(Bundle extras) {

        boolean shouldShow = true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (extras == null) {
            // Replaced with an empty bundle so a newly made picker always has non-null arguments.
            // The update branch below relies on that when it calls getArguments on an existing
            // picker.
            extras = new Bundle();
        }

        if (fragmentManager.getBackStackEntryCount() >= 1) {

            Fragment f = fragmentManager.findFragmentByTag(ZAuthAccountLoginPickerFragment.class.getSimpleName());
            if (f != null) {

                shouldShow = false;

                Bundle currentArgs = f.getArguments();
                // A flag missing from extras reads as false, so calling with null extras clears
                // the SSO flag on the existing picker.
                currentArgs.putBoolean("com.meldelix.wfn.login.source.gwfsso", extras.getBoolean("com.meldelix.wfn.login.source.gwfsso"));
            }
        }

        if (shouldShow) {
            showFragment(getFragmentWithArgs(new ZAuthAccountLoginPickerFragment(), extras));
        }
        else {
            // Flags of 0 pop every entry above entry 0 and keep entry 0 itself. For example, a
            // stack of picker, login and signup becomes just the picker.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), 0);
        }

    }

    public void showWelcomeBackScreen(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthWelcomeBackFragment(), extras));
    }

    public void showGwfSsoWelcomeBackScreen(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthGwfSsoWelcomeBackFragment(), extras));
    }

    public void showGwfSsoAccountDetails(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthGwfSsoAccountDetailsFragment(), extras));
    }

    public void showWfnSsoDetectedScreen(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthWfnSsoWelcomeBackFragment(), extras));
    }

    public void showPlayerIdConflictScreen(Bundle extras) {

        // Only allow this screen to pop up once.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment f = fragmentManager.findFragmentByTag(ZAuthPlayerIdConflictFragment.class.getSimpleName());
        if (f != null) {

            Log.e(TAG, "Trying to show player id conflict fragment when it is already showing! Skipped!");
        }
        else {
            showFragment(getFragmentWithArgs(new ZAuthPlayerIdConflictFragment(), extras));
        }
    }

    /**
     * With firstTime true, the under-age flag is persisted and tracked before the screen is shown.
     * With false, as onCreate passes on later launches, only the screen is shown.
     */
    public void showUnderAgeError(boolean firstTime, ZAuthClientContext clientContext) {

        if (firstTime) {

            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean("user.under.age", true);
            // apply writes in the background. The flag outlives the process and makes onCreate
            // route every later launch straight here.
            editor.apply();

            MSCManager.getZTrack().signupConfirmAcctDetailsAgeVerificationReturn(false, getTaxonomyPath());

            if (mGwfId != null) {

                MscSession s =
                        MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Anonymous);
                // The tracking event gets a null zid when no anonymous session exists.
                String zid = (s == null) ? null : s.getZid();
                MSCManager.getZTrack().underAgeUserReturn(mGwfId, zid, mGwfEmail);
            }
        }
        removeSplashScreenAndAddContent();
        Bundle args = new Bundle();
        // The under-age fragment receives the client context as a serializable argument.
        args.putSerializable("com.meldelix.wfn.auth.client.context", clientContext);
        showFragment(getFragmentWithArgs(new ZAuthUnderAgeErrorFragment(), args));
    }

    private void showEmailVerificationScreen(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthVerifyEmailWelcomeBackFragment(), extras));
    }

    private void showGwfWfnAccountConflict(Bundle extras) {

        showFragment(getFragmentWithArgs(new ZAuthGwfAccountConflictFragment(), extras));
    }

    /**
     * The caller's callback is wrapped in a helper bound to this activity before the request is
     * sent. doCreate and the exchange, email and username checks below follow the same pattern.
     */
    public void doLogin(String email, String password, ZAuthCallback<AuthAccountInfo> callback) {

        mZAuthClient.login(mAppId, email, password, new ZAuthAccountActivityLoginCallback(this, callback));
    }

    public void doCreate(String username, String email, String password, String birthday, ZAuthCallback<AuthAccountInfo> callback) {

        mZAuthClient.createAccount(mAppId, username, email, password, birthday, new ZAuthAccountActivityCreateAccountCallback(this, username, callback));
    }

    public void autoLoginOrInterrogateAccount(final Button button) {

        // The path is set before the lookup so that tracking from the recent-account callback
        // carries "sso_gwf_after".
        setTaxonomyPath("sso_gwf_after");
        String udid = ZAuthUtils.getDeviceId(this);

        mZAuthClient.getRecentAccountFromUdid(udid, new ZAuthAccountActivityAutoLoginRecentAccountCallback(this, button));
    }

    /**
     * A new anonymous connection is made only when no anonymous session exists. Otherwise the
     * anonymous login is ended directly on the UI thread. The button may be null, as with
     * START_WITH_ANON_NOUI.
     */
    public void loginAnonymously(final Button button) {

        MscSession session =
                MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Anonymous);
        if (session == null) {
            AnonymousAuth anom = new AnonymousAuth(this, mAppId);
            anom.connect(new ZAuthAccountActivityAnonymousConnectListener(this, button));
        }
        else {
            this.runOnUiThread(new ZAuthAccountActivityEndAnonymousLogin(this, button));
        }
    }

    public void hoistGwfAccount(Bundle args, final TextView button) {

        // A non-null button must really be a Button, because it is cast here.
        final Button finalButton = ((button != null) ? (Button) button : null);
        if (args.containsKey("com.meldelix.wfn.auth.gwf.token")) {

            final String gwfToken = args.getString("com.meldelix.wfn.auth.gwf.token");

            // When no token name is supplied, "_CWFServer_session" is used. The optional user
            // name, email, password and birthdate are sent as null when their keys are missing.
            final String gwfTokenName =
                    args.containsKey("com.meldelix.wfn.auth.gwf.token.name") ? args.getString("com.meldelix.wfn.auth.gwf.token.name") : "_CWFServer_session";

            String requestedUserName =
                    args.containsKey("com.meldelix.wfn.auth.username") ? args.getString("com.meldelix.wfn.auth.username") : null;

            String email =
                    args.containsKey("com.meldelix.wfn.auth.email") ? args.getString("com.meldelix.wfn.auth.email") : null;
            String password =
                    args.containsKey("com.meldelix.wfn.auth.password") ? args.getString("com.meldelix.wfn.auth.password") : null;

            final String birthdate =
                    args.containsKey("com.meldelix.wfn.auth.birthdate") ? args.getString("com.meldelix.wfn.auth.birthdate") : null;

            mZAuthClient.hoistGwfAccount(mAppId, mClientId, gwfTokenName, gwfToken, requestedUserName, email, password, birthdate, new ZAuthAccountActivityHoistGwfAccountCallback(this, birthdate, finalButton, gwfTokenName, gwfToken));
        }
        else {

            // Without a GWF token nothing is requested. The flow ends as a failure with
            // ERROR_MISSING_FIELDS, and the button is re-enabled through endActivity.
            this.endActivity(false, ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN, ZAuthConstants.ZAuthClientResponseCode.ERROR_MISSING_FIELDS, "No GWF token!", finalButton, null, null);
        }
    }

    public void hoistGwfAccountWithFb(Bundle args, final TextView button) {

        final Button finalButton = ((button != null) ? (Button) button : null);
        // Only the presence of the flag key matters, not its value. The credentials then come from
        // the serialized ZAuthUserAccount under the creds key, which must be present.
        if (args.containsKey("com.meldelix.wfn.login.source.gwfsso.from.fb")) {

            final ZAuthUserAccount zAuthUserAccount =
                    (ZAuthUserAccount) args.getSerializable("com.meldelix.wfn.user.creds");

            mZAuthClient.hoistGwfAccountWithFb(mAppId,
                    zAuthUserAccount.getEmail(),
                    zAuthUserAccount.getPassword(),
                    zAuthUserAccount.getUsername(),
                    zAuthUserAccount.getBirthday(),
                    new ZAuthAccountActivityHoistGwfAccountWithFbCallback(this, zAuthUserAccount, finalButton));
        }
        else {

            this.endActivity(false, ZAuthConstants.ZAuthClientContext.WFN_LOGIN, ZAuthConstants.ZAuthClientResponseCode.ERROR_UPGRADE_FB_TO_WFN, "No FB account!", finalButton, null, null);
        }
    }

    /**
     * Receives the outcome of player id resolution started by endActivity and turns it into the
     * final result: it either finishes, hands over to an anonymous session reset, or steps back.
     */
    public void onEndActivityPlayerIdResolution(
        boolean isSuccess, boolean isFacebookUpgradeFirstTimeDontNotifyListeners, String playerId,
        boolean autoLogin, ZAuthClientContext clientContext, ZAuthClientResponseCode responseCode, String responseMessage) {

        if (isSuccess) {

            boolean reautnAnon = false;
            MscSession sess =
                    MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Facebook);
            // A missing or invalid Facebook session means the anonymous session is reset and
            // obtained again. That listener carries the player id and result details so the flow
            // can finish afterwards.
            if (sess == null || !sess.isValid()) {
                reautnAnon = true;
            }

            if (reautnAnon) {
                AnonymousAuthManager.getInstance(this.getApplicationContext()).
                        resetAndReobtainAnonSession(new ZAuthAccountActivityResetAnonSessionListener(this, playerId, autoLogin, clientContext,
                                responseCode, responseMessage));
            }
            else {
                // With a valid Facebook session, the player id is saved in preferences and sent to
                // the success listeners as the only cookie.
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putString("user.player.id", playerId);
                editor.apply();
                HashMap<String, String> cookies = new HashMap<String, String>();
                cookies.put("com.meldelix.wfn.user.player.id", playerId);
                notifyListenersAndFinish(autoLogin, clientContext, responseCode,
                        responseMessage, cookies);
            }
        }
        else {

            // A failed first-time Facebook upgrade goes back a screen instead of notifying
            // listeners. If only one screen remains, onBackPressed in turn ends the activity as
            // aborted.
            if (isFacebookUpgradeFirstTimeDontNotifyListeners) {
                this.onBackPressed();
            }
            else {
                this.endActivity(false, ZAuthConstants.ZAuthClientContext.UNKNOWN, ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_ABORTED, "User canceled in WFN upgrade conflict", null, null, null);
            }
        }

    }

    /**
     * Ends a flow. On success it first resolves a player id for the session that matches the login
     * kind, and the player id callback then drives onEndActivityPlayerIdResolution. On failure, or
     * for contexts that need no player id, it re-enables the buttons, notifies listeners and
     * finishes directly.
     */
    public void endActivity(
        final boolean isSuccess, final ZAuthClientContext originalClientContext, final ZAuthClientResponseCode responseCode, final String responseMessage, Button loginProgressButton, final Button loginProgressButton2, final Button loginProgressButton3) {

        // The back stack pop is queued on the UI thread before anything else, in every branch.
        this.runOnUiThread(new ZAuthAccountActivityPopBackStack(this));

        // existingUser is true for a WFN login with a cached Facebook token, or for a first-time
        // Facebook login with a cached game token. It is passed to getPlayerId as its autoLogin
        // flag.
        boolean hasFbToken =
                (originalClientContext == ZAuthClientContext.WFN_LOGIN && mZAuthClient.hasCachedFacebookToken());

        boolean existingUser =
                (hasFbToken) || ((originalClientContext == ZAuthClientContext.FACEBOOK_LOGIN_FIRST_TIME) && mZAuthClient.hasCachedGameToken());

        // A WFN login with a cached Facebook token on the upgrade path is reported as WFN_UPGRADE
        final ZAuthClientContext clientContext =
                (originalClientContext == ZAuthClientContext.WFN_LOGIN && mZAuthClient.hasCachedFacebookToken().booleanValue() && "msc_upgrade".equals(getTaxonomyPath())) ? ZAuthClientContext.WFN_UPGRADE : originalClientContext;

        final Button loginButton = loginProgressButton;
        final Button loginButton2 = loginProgressButton2;
        final Button loginButton3 = loginProgressButton3;
        ZAuthAccountActivityEndActivityPlayerIdCallback listener =
                new ZAuthAccountActivityEndActivityPlayerIdCallback(this, isSuccess, clientContext,
                        responseCode, responseMessage, loginButton,
                        loginButton2, loginButton3);

        if (isSuccess) {
            // Facebook logins other than FACEBOOK_UPGRADE use the Facebook session and zid. Every
            // other context, FACEBOOK_UPGRADE included, uses the WFN session and zid.
            MscSession.SNID sessionMode =
                    ((originalClientContext.isFbLogin()) && originalClientContext != ZAuthClientContext.FACEBOOK_UPGRADE) ? MscSession.SNID.Facebook : MscSession.SNID.MeldelixWFN;
            String sessionId =
                    (((originalClientContext.isFbLogin()) && originalClientContext != ZAuthClientContext.FACEBOOK_UPGRADE) ? mZAuthClient.getFacebookZid() : mZAuthClient.getWfnZid());

            if (originalClientContext.isWfnLogin() || originalClientContext == ZAuthClientContext.FACEBOOK_UPGRADE) {
                getPlayerId(sessionMode, sessionId, existingUser, listener);
            }
            else if (originalClientContext.isFbLogin()) {

                // A returning Facebook login with a cached token logs into Facebook again first.
                // The relogin listener holds the player id listener and the original result so it
                // can continue from there.
                if ((mZAuthClient.hasCachedFacebookToken()) && (originalClientContext != ZAuthClientContext.FACEBOOK_LOGIN_FIRST_TIME)) {

                    loginToFacebook(new ZAuthAccountActivityFacebookReloginListener(this, listener,
                            loginButton, loginButton2, isSuccess,
                            originalClientContext, responseCode,
                            responseMessage));
                }
                else {
                    getPlayerId(sessionMode, sessionId, existingUser, listener);
                }
            }
            else if (originalClientContext.isAnonymousLogin()) {

                MscSession session =
                        MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Anonymous);
                // An anonymous login resolves the player id from the anonymous session's zid, with
                // autoLogin false.
                if (session != null) {
                    getPlayerId(MscSession.SNID.Anonymous, session.getZid(), false, listener);
                }
            }
            else {

                // Contexts that are neither WFN, Facebook nor anonymous logins skip player id
                // resolution and finish at once.
                hideProgressAndEnableButtons(loginButton, loginButton2, loginButton3);
                notifyListenersAndFinish(isSuccess, originalClientContext, responseCode, responseMessage, null);
            }
        }
        else {
            // On failure the first two buttons are re-enabled, provided the first is non-null, and
            // the error goes to the listeners.
            hideProgressAndEnableButtons(loginButton, loginButton2, null);
            notifyListenersAndFinish(isSuccess, originalClientContext, responseCode, responseMessage, null);
        }
    }

    public void accountExists(String email, ZAuthCallback<ZAuthUserAccount> callback) {

        mZAuthClient.accountExists(mAppId, email, callback);
    }

    public void authenticateToGwf(ZAuthUserAccount user, ZAuthCallback<ZAuthUserAccount> callback) {

        mZAuthClient.authenticateToGwf(user, callback);
    }

    public void getGameTokenFromWfnToken(ZAuthCallback<Boolean> callback) {

        mZAuthClient.exchangeToken(mAppId, new ZAuthAccountActivityGameTokenFromWfnTokenCallback(this, callback));
    }

    /**
     * Returns the account info fetched by zid unchanged. The caller reads the verification state
     * from it.
     */
    public void isEmailVerified(final ZAuthCallback<AuthAccountInfo> callback) {

        mZAuthClient.getAccountInfoByZid(mAppId, callback);
    }

    public void isEmailAvailable(String email, ZAuthCallback<Boolean> callback) {

        mZAuthClient.emailExists(mAppId, email, new ZAuthAccountActivityEmailAvailableCallback(this, callback));
    }

    /**
     * Defaults shouldShowError to true.
     */
    protected void isUsernameAvailable(String username, MscResponseListener<Boolean> callback) {

        isUsernameAvailable(username, true, callback);
    }

    public void isUsernameAvailable(String username, Boolean shouldShowError, MscResponseListener<Boolean> callback) {
        mZAuthClient.isUsernameAvailable(username, new ZAuthAccountActivityUsernameAvailableListener(this, shouldShowError, callback));
    }

    public void sendVerificationEmailToAnotherEmail(String email, ZAuthCallback<Boolean> callback) {

        mZAuthClient.sendVerificationEmailToAnotherEmail(mAppId, email, callback);
    }

    public void sendVerificationEmail(String email, ZAuthCallback<Boolean> callback) {

        mZAuthClient.sendVerificationEmail(mAppId, email, callback);
    }

    public void sendForgotPasswordEmail(String email, MscResponseListener<Boolean> listener) {

        mZAuthClient.sendForgotPasswordEmail(mAppId, email, new ZAuthAccountActivityForgotPasswordListener(this, listener));
    }

    public void notifyCoppaFacebook(String facebookId, MscResponseListener<Boolean> listener) {

        mZAuthClient.notifyCoppaFacebook(mAppId, facebookId, listener);
    }

    public void notifyCoppaGwf(
        String gwfId, String gwfEmail, String gwfUsername, MscResponseListener<Boolean> listener) {

        mZAuthClient.notifyCoppaGwf(mAppId, gwfId, gwfEmail, gwfUsername, listener);
    }

    public String getTaxonomyPath() {

        return mTaxonomyPath;
    }

    /**
     * Returns the shared static map itself, not a copy, so changes made by a fragment are seen by
     * every instance.
     */
    public Map<Fragment, PopupWindow> getPopupWindowMap() {

        return popupWindowMap;
    }

    public void setWfnAuthToken(AuthTokenInfo authTokenInfo) {

        mZAuthClient.setAuthToken(mAppId, authTokenInfo);
    }

    public void setTaxonomyPath(String path) {

        mTaxonomyPath = path;
    }

    public void setFacebookAndLoginButtons(Button facebookButton, Button loginButton, Button anonButton) {

        mFacebookButton = facebookButton;
        mLoginButton = loginButton;
        mAnonButton = anonButton;
    }

    /**
     * Only stores the bundle. finish is where it is delivered to the authenticator response.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {

        mResultBundle = result;
    }

    public void onBackPressed(View v) {

        onBackPressed();
    }

    /**
     * Both success hooks only record the credentials. Nothing is reported to the account manager
     * until finish runs.
     */
    public void onLoginSucceed(String authtoken) {

        confirmCredentials(authtoken);
    }

    public void onCreateSucceed(String authtoken) {

        confirmCredentials(authtoken);
    }

    protected void showSplashScreen() {

        // The splash cannot be canceled, so back cannot dismiss it while the start point is still
        // being resolved.
        mSplashDialog = new Dialog(ZAuthAccountActivity.this, R.style.SplashScreen);
        mSplashDialog.setContentView(R.layout.zln_auth_fragment_splash_screen);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }

    protected void removeSplashScreen() {

        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            mSplashDialog = null;
        }
    }

    protected void setMainContent() {

        if (!mAlreadyShown) {

            mAlreadyShown = true;
            // The layout setup runs on the UI thread. A second call is ignored even when the first
            // call's runnable has not yet run.
            runOnUiThread(new ZAuthAccountActivityMainContentSetup(this));
        }
    }

    protected void confirmCredentials(String authtoken) {

        // Return the result to the authenticator
        Intent resultIntent = new Intent();
        // The account name is fixed and the type comes from MSCManager. The same intent becomes
        // both the authenticator result bundle, through its extras, and the RESULT_OK activity
        // result.
        resultIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "com.meldelix.wfnaccount");
        resultIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, MSCManager.getAndroidAccountType());
        resultIntent.putExtra(AccountManager.KEY_AUTHTOKEN, authtoken);
        setAccountAuthenticatorResult(resultIntent.getExtras());
        setResult(RESULT_OK, resultIntent);
    }

    final void removeSplashScreenAddContentAndGotoLoginPicker(Bundle args) {

        // The content must be in place before the picker fragment is pushed into its container.
        removeSplashScreenAndAddContent();
        setTaxonomyPath("sso_gwf_after");
        showLoginPickerMain(args);
    }

    final void removeSplashScreenAndAddContent() {

        removeSplashScreen();
        setMainContent();
    }

    private void showFragment(Fragment zlnAuthAccountFragment) {

        // When nothing has been shown yet and the screen is not the picker, the picker is pushed
        // first so that back from the first screen lands on it. That nested showLoginPickerMain
        // call re-enters showFragment, so this path takes two semaphore permits.
        if (mOldBackStackSize == 0 && !(zlnAuthAccountFragment instanceof ZAuthAccountLoginPickerFragment)) {

            // Put the login picker at the bottom of the back stack first.
            showLoginPickerMain(null);
        }

        // Blocks the calling thread until a permit is free.
        mViewsAreReady.acquireUninterruptibly();
        if (isXlargeScreen()) {
            final View fragment_container = findViewById(R.id.zauth_fragment_container);
            // On extra large screens the container slides out first, and the runnable passed as
            // runAfter performs the fragment replacement afterwards.
            animateOutAndHideView(fragment_container, android.R.anim.slide_out_right, new ZAuthAccountActivityReplaceFragment(this, zlnAuthAccountFragment, fragment_container));
        }
        else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // The simple class name is used as the tag. The findFragmentByTag lookups for the
            // picker, player id conflict and under-age screens depend on it.
            transaction.replace(R.id.account_fragment_container, zlnAuthAccountFragment,
                    zlnAuthAccountFragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            // commitAllowingStateLoss does not throw when the activity state is already saved. In
            // that case the transaction can be lost if the activity is restored.
            transaction.commitAllowingStateLoss();

            runOnUiThread(new ZAuthAccountActivityExecutePendingTransactions(this));
        }
    }

    /**
     * Reads the start point from the calling intent and starts the matching flow.
     */
    private void determineStartPoint() {

        // This default applies only when the intent has no extras.
        ZAuthConstants.ZAuthStartPoint startPoint = ZAuthConstants.ZAuthStartPoint.START_WITH_LOGIN;

        boolean hasMasterToken = mZAuthClient.hasCachedMasterToken();

        // Game and Facebook tokens count only when not expired, while the master token is counted
        // without an expiry check.
        boolean hasGameToken = mZAuthClient.hasCachedGameToken() && !mZAuthClient.isTokenExpired(MscSession.SNID.MeldelixWFN);

        boolean hasFBToken = mZAuthClient.hasCachedFacebookToken() && !mZAuthClient.isTokenExpired(MscSession.SNID.Facebook);

        // Track which tokens are cached
        MSCManager.getZTrack().authStatusTokenCheckReturn(hasMasterToken, hasGameToken, hasFBToken);

        if (mDataBundle != null) {
            mAppId = mDataBundle.getString("com.meldelix.wfn.appid");
            mAnonZid = mDataBundle.getString("com.meldelix.wfn.auth.anon.zid");
            mIsOfflineSupported = mDataBundle.getBoolean("com.meldelix.wfn.auth.login.offline.supported");

            // The calling intent provides the start point
            startPoint = (ZAuthConstants.ZAuthStartPoint) getIntent().getSerializableExtra("com.meldelix.wfn.startpoint");
        }

        // Both experiment flags are settled before any start path runs, because the fragments
        // shown next can read them.
        checkIfUserIsInGwfSsoExperiment();
        checkIfUserIsInRemoveEmailChallengeSsoExperiment();

        switch (startPoint) {
            case START_WITH_LOGIN_WITH_TOKEN:

                // A cached game token logs in directly. A cached master token logs in only when
                // the requested GWF email equals the cached account. Otherwise a conflict screen
                // is shown with the cached WFN username. With neither token, the GWF account
                // details screen is shown.
                if (mZAuthClient.hasCachedGameToken()) {
                    login(ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN);
                }
                else if (mZAuthClient.hasCachedMasterToken()) {

                    // Compare the requested GWF email with the cached account
                    String requestedAccount = mDataBundle.getString("com.meldelix.wfn.auth.gwf.email");
                    if (requestedAccount.equals(mZAuthClient.getUserDataField("com.meldelix.wfn.account"))) {
                        login(ZAuthConstants.ZAuthClientContext.WFN_LOGIN_WITH_TOKEN);
                    }
                    else {
                        Bundle argsWithCredentials = new Bundle(mDataBundle);
                        argsWithCredentials.putString("com.meldelix.wfn.auth.username", mZAuthClient.getWfnUsername());
                        this.showGwfWfnAccountConflict(convertArgsForGwfHoist(argsWithCredentials));
                    }
                }
                else {
                    showGwfSsoAccountDetails(convertArgsForGwfHoist(mDataBundle));
                }
                break;

            case START_WITH_FACEBOOK_FAKEOUT: {

                // The upgrade path is marked "msc_upgrade", and FACEBOOK_UPGRADE is stored in the
                // shared bundle for the upgrade screens.
                setTaxonomyPath("msc_upgrade");
                mDataBundle.putSerializable("com.meldelix.wfn.auth.client.context", ZAuthClientContext.FACEBOOK_UPGRADE);
                String useCase = mDataBundle.getString("com.meldelix.wfn.msc_upgrade.usecase");
                if (useCase != null) {
                    mDataBundle.putString("com.meldelix.wfn.msc_upgrade.usecase", useCase);
                }
                removeSplashScreenAndAddContent();
                upgradeFBAccount(mDataBundle);
                break;
            }
            case START_WITH_FACEBOOK_LOGIN:
                _loginToFacebook(null);
                break;
            case START_WITH_FACEBOOK_LOGOUT:
                // Logout shows no screen and reports FACEBOOK_LOGOUT as a success right after the
                // client call.
                mZAuthClient.logoutFromFacebook();
                // Logout notifies the listeners and finishes the activity.
                notifyListenersAndFinish(true, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGOUT, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null);
                break;
            case START_WITH_FACEBOOK_RENEW_TOKEN:
                _loginToFacebook(null);
                break;

            // Skip the rest of the auth flow and go straight to email verification
            case START_WITH_CHECK_EV:
                // true forces the email verification screen regardless of the prompt schedule.
                displayEmailNotVerifiedIfNeeded(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, true);
                break;

            // Log in anonymously without showing any screen
            case START_WITH_ANON_NOUI:
                loginAnonymously(null);
                break;

            case START_WITH_LOGIN:
                login(ZAuthConstants.ZAuthClientContext.WFN_LOGIN);
                break;
            default:
                // Any other start point lands on the login picker with no arguments.
                removeSplashScreenAddContentAndGotoLoginPicker(null);
                break;
        }
    }

    /**
     * Copies the given Bundle and adds the user credentials needed for a Gwf hoist.
     * @param inArgs the arguments to copy
     * @return the copied arguments with the user credentials
     */
    private Bundle convertArgsForGwfHoist(Bundle inArgs) {

        // The copy leaves the caller's bundle unchanged. Both invalid-field flags start false so
        // the details screen opens without error marks.
        Bundle outArgs = new Bundle(inArgs);

        ZAuthUserAccount userAccount = new ZAuthUserAccount();
        userAccount.setGwfToken(inArgs.getString("com.meldelix.wfn.auth.gwf.token"));
        userAccount.setGwfTokenName(inArgs.getString("com.meldelix.wfn.auth.gwf.token.name"));
        userAccount.setGwfId(inArgs.getString("com.meldelix.wfn.auth.gwf.id"));
        userAccount.setEmail(inArgs.getString("com.meldelix.wfn.auth.gwf.email"));
        userAccount.setUsername(inArgs.getString("com.meldelix.wfn.auth.gwf.username"));
        outArgs.putSerializable("com.meldelix.wfn.user.creds", userAccount);
        outArgs.putBoolean("com.meldelix.wfn.auth.email.invalid", false);
        outArgs.putBoolean("com.meldelix.wfn.auth.username.invalid", false);

        return outArgs;
    }

    private void checkIfUserIsInGwfSsoExperiment() {

        // True when the user is in variant 3 or 5 of the experiment.
        mInShowSSOExperiment =
                MSCManager.isInWfnExperiment("msc_GWF_SSO_Before_Splash_v2", new String[] { "3", "5" });
    }

    private void checkIfUserIsInRemoveEmailChallengeSsoExperiment() {

        mRemoveEmailChallengeExperiment =
                MSCManager.isInWfnExperiment("msc_GWF_SSO_Before_Splash_v2", new String[] { "4", "5" });
    }

    /**
     * @return true unless the user is in variant "3" of the age verification entry experiment
     */
    static boolean isUserInBirthdayExperiment() {

        boolean userIsInExperiment =
                MSCManager.isInWfnExperiment("msc_age_verification_entry", "3");
        userIsInExperiment = !userIsInExperiment;
        return userIsInExperiment;
    }

    private Fragment getFragmentWithArgs(Fragment fragment, Bundle args) {

        // With null args the fragment keeps whatever arguments it already had.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void _loginToFacebook(MscResponseListener<String> callback) {

        loginToFacebook(new ZAuthAccountActivityFirstFacebookLoginListener(this));
    }

    public void loginToFacebook(final MscResponseListener<String> callback) {

        final ProgressDialog progressDialog;

        // A progress dialog is made only while the activity is not finishing. Otherwise null is
        // passed on to the connect listener.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            runOnUiThread(new ZAuthAccountActivityShowFacebookProgress(this, progressDialog));
        }
        else {
            progressDialog = null;
        }

        // The caller's callback is wrapped by SafeMscResponseListener.wrap before it reaches the
        // connect listener.
        MscResponseListener<String> safeCallback = SafeMscResponseListener.wrap(callback);

        // The connector is initialized with the Facebook app id before every connect attempt.
        FacebookConnector.initialize(this, MSCManager.FB_APP_ID);
        FacebookConnector.connectToFacebook(this, new ZAuthAccountActivityFacebookConnectListener(this, progressDialog, safeCallback));
    }

    private boolean checkIfWeShouldShowGamesXpromo() {

        // The promotion needs both variant 3 of the master cross-promotion experiment and a
        // promotion ready to display.
        return (MSCManager.isInWfnExperiment("msc_master_xpromo", "3") && GamesXpromoController.getInstance(this).
                havePromoToDisplay());
    }

    /**
     * Fetches the account info and checks whether the email address is verified.
     */
    final void displayEmailNotVerifiedIfNeeded(final ZAuthClientContext context, final boolean endActivityOnError) {

        // The helper receives the context and endActivityOnError, and decides from the fetched
        // account info.
        mZAuthClient.getAccountInfoByZid(mAppId, new ZAuthAccountActivityEmailVerifiedCheckCallback(this, context, endActivityOnError));
    }

    void login(ZAuthClientContext context) {

        // Cleared so GWF values from an earlier attempt cannot reach the under-age tracking in
        // this one.
        mGwfId = null;
        mGwfEmail = null;

        boolean showingXPromo = false;
        boolean shouldShowXpromo = checkIfWeShouldShowGamesXpromo();

        // Branches are checked in order: a non-expired WFN token, then a valid Facebook token,
        // then a master token alone, then a device lookup when nothing is cached.
        if (mZAuthClient.hasCachedNonExpiredToken(MscSession.SNID.MeldelixWFN)) {

            if (mZAuthClient.hasCachedMasterToken() && (!mZAuthClient.isMasterTokenExpired())) {

                MscSession wfnSession =
                        MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
                // When no WFN session exists, the user is asked on the SSO-detected screen.
                if (wfnSession != null && wfnSession.getZid().equals(mZAuthClient.getWfnZid())) {
                    mZAuthClient.exchangeToken(mAppId,
                            new ZAuthAccountActivityLoginExchangeTokenCallback(this, shouldShowXpromo, context));
                }
                else {
                    // The session belongs to another account than the cached one
                    this.removeSplashScreenAndAddContent();
                    String zauth_username = mZAuthClient.getWfnUsername();
                    mDataBundle.putString("com.meldelix.wfn.auth.username", zauth_username);
                    showWfnSsoDetectedScreen(mDataBundle);
                }
            }
            else {

                // Show the login picker.
                this.removeSplashScreenAddContentAndGotoLoginPicker(null);
            }

        }
        else if (mZAuthClient.hasCachedFacebookToken() && (!mZAuthClient.isTokenExpired(MscSession.SNID.Facebook))) {

            // Facebook without a WFN session may show the cross-promotion and otherwise goes on to
            // the upgrade check. With a WFN session it ends as a Facebook success.
            if (MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN) == null) {

                if (shouldShowXpromo) {

                    // The context is stored before display so that onActivityResult can end the
                    // activity with it.
                    mCurrentAuthContext = ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN;
                    showingXPromo = MSCManager.getInstance().displayGamesXpromo(this);
                }
                if (!showingXPromo) {
                    this.checkIfWeShouldShowWfnUpgradeFlow(context);
                }
            }
            else {
                this.endActivity(true, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
            }
        }
        else if (mZAuthClient.hasCachedMasterToken()) {

            this.removeSplashScreenAndAddContent();
            // The skip-prompt context exchanges the master token for a game token without showing
            // the SSO-detected screen.
            if (context.equals(ZAuthClientContext.WFN_LOGIN_WITH_TOKEN_SKIP_PROMPT)) {

                getGameTokenFromWfnToken(new ZAuthAccountActivitySkipPromptLoginCallback(this));
            }
            else {

                String zauth_username = mZAuthClient.getWfnUsername();
                mDataBundle.putString("com.meldelix.wfn.auth.username", zauth_username);
                showWfnSsoDetectedScreen(mDataBundle);
            }
        }
        else {

            // Nothing is cached, so the device id is used to look for a recent account, tagged
            // "sso_gwf_before".
            setTaxonomyPath("sso_gwf_before");
            String udid = ZAuthUtils.getDeviceId(this);

            mZAuthClient.getRecentAccountFromUdid(udid, new ZAuthAccountActivityLoginRecentAccountCallback(this));
        }
    }

    private void upgradeFBAccount(Bundle upgradeArgs) {

        setTaxonomyPath("msc_upgrade");
        // The helper callback receives the arguments so it can pass them to the upgrade screens.
        mZAuthClient.canUpgradeFBAccount(mAppId, new ZAuthAccountActivityCanUpgradeFbCallback(this, upgradeArgs));
    }

    /**
     * Decides whether a Facebook user is shown the WFN upgrade flow, using a per-variant schedule
     * over a stored check counter with a weekly limit. When the flow is not shown, it ends as a
     * FACEBOOK_LOGIN success.
     */
    private void checkIfWeShouldShowWfnUpgradeFlow(final ZAuthConstants.ZAuthClientContext clientContext) {

        boolean showUpgradeFlow = false;
        String experimentValue = MSCManager.getWfnExperimentValue("msc_upgrade_interstitial");

        // A missing experiment value, "0" or "1" skips the counters entirely, and the flow is not
        // shown.
        if (experimentValue != null && !experimentValue.equals("0") && !experimentValue.equals("1")) {

            long timeNow = new Date().getTime();
            long lastUserWasAlerted = mSharedPrefs.getLong("user.ffo.check.time", 0);
            // The count starts at -2 when unset. The first two checks store -1 and then 0, so the
            // flow first appears on the third check, because a count of 0 always shows it.
            final int checks = mSharedPrefs.getInt("user.ffo.check.count", -2);

            // A negative count never shows the flow
            if (checks < 0) {
                showUpgradeFlow = false;
            }
            else if (checks == 0) {
                showUpgradeFlow = true;

                // The logic for each experimental value is
                // 2: Alert at 0, 5, 10, 15, ... 95, 100
                // 3: Alert at 0, 3, 6, 9, ... 93, 96, 99
                // 4: Alert at 0, 5, 10, 15, ... 95, 100
                // 5: Alert at 0, 7, 14, 21, ... 91, 98
            }
            else if ("2".equals(experimentValue) &&
                    (checks % 5 == 0)) {
                showUpgradeFlow = true;
            }
            else if ("3".equals(experimentValue) &&
                    (checks % 3 == 0)) {

                showUpgradeFlow = true;
            }
            else if ("4".equals(experimentValue) &&
                    (checks % 5 == 0)) {

                showUpgradeFlow = true;
            }
            else if ("5".equals(experimentValue) &&
                    (checks % 7 == 0)) {

                showUpgradeFlow = true;
            }

            // Avoid alerting users more than once a week, except for value 2
            if (showUpgradeFlow && checks != 0) {

                if (!"2".equals(experimentValue)) {

                    // 604800000 ms is 7 × 24 × 3600 × 1000, which is one week. The stored time is
                    // that of the last time the flow was shown.
                    if (lastUserWasAlerted >= (timeNow - 604800000L)) {
                        showUpgradeFlow = false;
                    }
                }
            }

            // Count this check and remember when the flow was last shown
            android.content.SharedPreferences.Editor editor = mSharedPrefs.edit();
            if (showUpgradeFlow) {
                editor.putLong("user.ffo.check.time", System.currentTimeMillis());
            }
            // The counter grows on every check, whether or not the flow is shown. With "3" it
            // shows at counts 0, 3 and 6, subject to the weekly limit.
            editor.putInt("user.ffo.check.count", checks + 1);
            editor.apply();
        }

        if (showUpgradeFlow) {
            removeSplashScreenAndAddContent();
            // The upgrade context goes into the shared bundle so the upgrade screens read
            // FACEBOOK_UPGRADE.
            mDataBundle.putSerializable("com.meldelix.wfn.auth.client.context",
                    ZAuthClientContext.FACEBOOK_UPGRADE);
            upgradeFBAccount(mDataBundle);
        }
        else {
            this.endActivity(true, ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
        }
    }

    /**
     * Applies the same schedule as the upgrade flow but with the "user.ev" counter and time keys.
     * Shows the verification screen or ends the login as a success.
     */
    final void checkIfEmailIsVerified(ZAuthClientContext clientContext,
        AuthAccountInfo accountInfo, boolean shouldForceCheckEmail) {

        boolean displayMessage = false;
        String experimentValue = MSCManager.getWfnExperimentValue("msc_email_verification");

        if (experimentValue != null && !experimentValue.equals("0") && !experimentValue.equals("1")) {

            long timeNow = new Date().getTime();
            long lastUserWasAlerted = mSharedPrefs.getLong("user.ev.check.time", 0);
            int checks = mSharedPrefs.getInt("user.ev.check.count", -2);

            // A negative count never shows the message
            if (checks < 0) {
                displayMessage = false;
            }
            else if (checks == 0) {
                displayMessage = true;

                // The logic for each experimental value is
                // 2: Alert at 0, 5, 10, 15, ... 95, 100
                // 3: Alert at 0, 3, 6, 9, ... 93, 96, 99
                // 4: Alert at 0, 5, 10, 15, ... 95, 100
                // 5: Alert at 0, 7, 14, 21, ... 91, 98
            }
            else if ("2".equals(experimentValue) &&
                    (checks % 5 == 0)) {
                displayMessage = true;
            }
            else if ("3".equals(experimentValue) &&
                    (checks % 3 == 0)) {

                displayMessage = true;
            }
            else if ("4".equals(experimentValue) &&
                    (checks % 5 == 0)) {

                displayMessage = true;
            }
            else if ("5".equals(experimentValue) &&
                    (checks % 7 == 0)) {

                displayMessage = true;
            }

            // Avoid alerting users more than once a week, except for value 2
            if (displayMessage && checks != 0) {

                if (!"2".equals(experimentValue)) {

                    if (lastUserWasAlerted >= (timeNow - 604800000L)) {
                        displayMessage = false;
                    }
                }
            }

            // Count this check and remember when the message was last shown
            android.content.SharedPreferences.Editor editor = mSharedPrefs.edit();
            if (displayMessage) {
                editor.putLong("user.ev.check.time", new Date().getTime());
            }
            editor.putInt("user.ev.check.count", checks + 1);
            editor.apply();
        }

        // shouldForceCheckEmail shows the screen even when the schedule says no. The counter still
        // advances whenever the experiment is active.
        if (displayMessage || shouldForceCheckEmail) {

            removeSplashScreenAndAddContent();
            // The creds are built from the fetched account's username and email address, with null
            // as the third constructor argument.
            ZAuthUserAccount userAccount =
                    new ZAuthUserAccount(accountInfo.getUsername(), accountInfo.getEmailAddress(), null);
            mDataBundle.putSerializable("com.meldelix.wfn.user.creds", userAccount);
            mDataBundle.putSerializable("com.meldelix.wfn.auth.client.context", clientContext);
            showEmailVerificationScreen(mDataBundle);
        }
        else {

            // Auth is a success.
            this.endActivity(true, clientContext, ZAuthConstants.ZAuthClientResponseCode.SUCCESS, "", null, null, null);
        }
    }

    final void getPlayerId(MscSession.SNID sessionMode, String sessionId, boolean autoLogin, ZAuthCallback<String> callback) {

        // The helper keeps the session mode alongside the caller's callback.
        mZAuthClient.getPlayerId(sessionMode, sessionMode, sessionId, mAppId, autoLogin, new ZAuthAccountActivityGetPlayerIdCallback(this, callback, sessionMode));
    }

    final void hideProgressAndEnableButtons(Button loginProgressButton, Button loginProgressButton2, Button loginProgressButton3) {

        // Nothing is done when the first button is null. Otherwise the work is posted to that
        // button's queue, which runs on the UI thread, and the other two buttons may be null.
        if (loginProgressButton != null) {

            loginProgressButton.post(new ZAuthAccountActivityHideProgressAndEnableButtons(this, loginProgressButton, loginProgressButton2, loginProgressButton3));
        }
    }

    // Notifies the listeners of the result and finishes the activity
    final void notifyListenersAndFinish(boolean isSuccess, ZAuthClientContext context, ZAuthClientResponseCode responseCode, String responseMessage, HashMap<String, String> cookies) {

        // On success the cookies may be null. The player id path passes a map holding the player
        // id.
        if (isSuccess) {
            MSCManager.notifySuccessListeners(context, cookies);
        }
        else {
            MSCManager.notifyErrorListeners(context, responseCode, responseMessage);
        }

        // The splash is dismissed before finish, so it does not outlive the activity.
        this.removeSplashScreen();
        this.finish();
    }

    /**
     * True when an anonymous session exists whose zid equals the universal player id and there is
     * no valid WFN game session, meaning a non-expired cached game token backed by a WFN session.
     */
    public boolean checkIfAnonToWfnUpgradePath() {

        MscSessionManager sm = MscMeldelixApplication.INSTANCE.getSessionManager();
        boolean hasWfnGameSession = mZAuthClient.hasCachedGameToken() &&
                (!(mZAuthClient.isGameTokenExpired())) && sm.hasSession(MscSession.SNID.MeldelixWFN);
        return sm.hasSession(MscSession.SNID.Anonymous) && TextUtils.equals(sm.getSession(MscSession.SNID.Anonymous).getZid(), MSCManager.getUniversalPlayerID()) && (!hasWfnGameSession);
    }

    /**
     * Builds four username suggestions from the Facebook profile and checks each one's
     * availability.
     */
    protected void prePopUserName(final ZAuthCallback<String> usernameCallback) {

        try {
            FacebookWrapper fbWrapper = new FacebookWrapper(getApplicationContext(), MSCManager.getFacebookAppId());

            String firstName = fbWrapper.getFirstName();
            String lastName = fbWrapper.getLastName();
            String userName = fbWrapper.getUserName();

            // For first name "First" and last name "Last" the candidates are "First L." and
            // "FirstLast". A user name of null or an empty last name makes this or a later step
            // throw.
            String firstLast = firstName + " " + lastName.substring(0, 1) + ".";

            String alphaNumericFirstLast = firstName + lastName;
            // The clock in milliseconds is divided by 1000000, so 1234567890123 ms appends
            // 1234567, giving "FirstLast1234567".
            String alphaNumericFirstLast2 = alphaNumericFirstLast + (System.currentTimeMillis() / 1000000);
            final String[] nickNamePossibilities =
                    { firstLast, userName, alphaNumericFirstLast, alphaNumericFirstLast2 };

            final HashMap<String, Boolean> usernameMap = new HashMap<String, Boolean>();
            // The checks run asynchronously, one per candidate. Each listener gets the shared
            // result map and the full candidate list together with its own nickname.
            for (String nickName : nickNamePossibilities) {
                isUsernameAvailable(nickName, new ZAuthAccountActivityPrePopUserNameListener(this, usernameMap, nickName, nickNamePossibilities, usernameCallback));
            }

        }
        catch (Exception e) {
            Log.e(TAG, "Problems retrieving facebook info");
        }

    }
}
