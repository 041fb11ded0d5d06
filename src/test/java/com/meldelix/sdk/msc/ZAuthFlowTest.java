package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.facebook.StandInFacebook;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.msc.zauth.ui.ZAuthUserAccount;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthDialogListener;
import com.meldelix.standin.StandInServer;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sign-in screens of ZAuthAccountActivity, started as MSCManager starts them. */
@RunWith(RobolectricTestRunner.class)
public class ZAuthFlowTest {

    private Context app;
    /** The outcome the SDK reports to its listeners: the context, or "error:<code>". */
    private final AtomicReference<Object> outcome = new AtomicReference<Object>();

    @Before
    public void setUp() {
        app = MscTestSupport.start();
        MSCManager.addListener(new ZAuthClientCallback() {
            @Override
            public void onSuccess(ZAuthConstants.ZAuthClientContext context, HashMap<String, String> response) {
                outcome.set(context);
            }

            @Override
            public void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code,
                    String message) {
                outcome.set("error:" + code);
            }
        });
    }

    /** Runs the sign-in activity that the SDK asked Android to start. */
    private ZAuthAccountActivity startedActivity() {
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(ZAuthAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZAuthAccountActivity.class, intent).setup().get();
    }

    private static void type(ZAuthAccountActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginWithEmailAndPasswordSignsTheUserIntoWfn() throws Exception {
        String zid = MscTestSupport.seedAccount("30000001", "ada", "ada@example.com", "secret1");
        MSCManager.getInstance().login(null);
        MscTestSupport.await("login activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        final ZAuthAccountActivity activity = startedActivity();
        MscTestSupport.await("login picker", () -> activity.findViewById(R.id.zauth_picker_button_email) != null);

        activity.findViewById(R.id.zauth_picker_button_email).performClick();
        MscTestSupport.await("email screen", () -> activity.findViewById(R.id.zauth_enter_email_button_connect) != null);
        type(activity, R.id.zauth_account_text_email, "ada@example.com");
        activity.findViewById(R.id.zauth_enter_email_button_connect).performClick();

        MscTestSupport.await("password screen", () -> activity.findViewById(R.id.zauth_login_button_login) != null);
        type(activity, R.id.zauth_account_text_pwd, "secret1");
        activity.findViewById(R.id.zauth_login_button_login).performClick();

        MscTestSupport.await("login outcome", () -> outcome.get() != null);
        assertEquals(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, outcome.get());
        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
        assertEquals(zid, session.getZid());
        assertTrue(MSCManager.getUserAuthentications().contains(MscSession.SNID.MeldelixWFN));
        // The listeners hear the outcome just before the screen finishes, on the thread that got it.
        MscTestSupport.await("the sign-in screen to close", activity::isFinishing);
    }

    /** Starts the sign-in as MSCManager.login does and goes from the picker to the email screen. */
    private ZAuthAccountActivity emailScreen() {
        MSCManager.getInstance().login(null);
        MscTestSupport.await("login activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        final ZAuthAccountActivity activity = startedActivity();
        MscTestSupport.await("login picker", () -> activity.findViewById(R.id.zauth_picker_button_email) != null);
        activity.findViewById(R.id.zauth_picker_button_email).performClick();
        MscTestSupport.await("email screen", () -> activity.findViewById(R.id.zauth_enter_email_button_connect) != null);
        return activity;
    }

    /** As emailScreen, then types the email. */
    private ZAuthAccountActivity enterEmail(String email) {
        ZAuthAccountActivity activity = emailScreen();
        type(activity, R.id.zauth_account_text_email, email);
        return activity;
    }

    /** A finger's tap: a disabled view takes it without a click. */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As enterEmail, then sends the email. */
    private ZAuthAccountActivity openEmailScreen(String email) {
        ZAuthAccountActivity activity = enterEmail(email);
        activity.findViewById(R.id.zauth_enter_email_button_connect).performClick();
        return activity;
    }

    /** True when the field shows the colour of the drawable (its current state's, for a state list). */
    private static boolean shows(View field, int drawable) {
        Drawable current = field.getBackground().getCurrent();
        return current instanceof ColorDrawable
            && ((ColorDrawable) current).getColor() == ((ColorDrawable) field.getResources().getDrawable(drawable)).getColor();
    }

    @Test
    public void anInvalidEmailIsMarkedAndCannotBeSentUntilCorrected() {
        ZAuthAccountActivity activity = enterEmail("runnew.at.example");
        View email = activity.findViewById(R.id.zauth_account_text_email);
        assertTrue("the field shows the error", shows(email, R.drawable.zauth_edittext_default_error_bg));
        assertFalse(activity.findViewById(R.id.zauth_enter_email_button_connect).isEnabled());
        type(activity, R.id.zauth_account_text_email, "runnew@example.com");
        assertTrue("the field shows no error", shows(email, R.drawable.zauth_edittext_default_bg));
        assertTrue(activity.findViewById(R.id.zauth_enter_email_button_connect).isEnabled());
    }

    @Test
    public void theEmailScreenOpensWithConnectDisabledUntilAnEmailIsTyped() {
        final ZAuthAccountActivity activity = emailScreen();
        TextView connect = (TextView) activity.findViewById(R.id.zauth_enter_email_button_connect);
        assertEquals("", ((EditText) activity.findViewById(R.id.zauth_account_text_email)).getText().toString());
        assertFalse(connect.isEnabled());
        tap(connect);
        assertEquals("no spinner: the tap did not go on", null, connect.getCompoundDrawables()[2]);
        type(activity, R.id.zauth_account_text_email, "fresh@example.com");
        assertTrue(connect.isEnabled());
        tap(connect);
        MscTestSupport.await("sign-up screen", () -> activity.findViewById(R.id.zauth_create_button_create) != null);
        View form = activity.getSupportFragmentManager().findFragmentByTag("ZAuthAccountSignupFragment").getView();
        assertEquals("fresh@example.com", ((EditText) form.findViewById(R.id.zauth_account_text_email)).getText().toString());
        // The e-mail check's request ends on its own thread after the form shows; the next test must not meet it.
        MscTestSupport.await("requests done", MscTestSupport::requestsDone);
    }

    /** Starts the sign-in as MSCManager.login does, in an activity that a test can turn, and waits for its login picker. */
    private ActivityController<ZAuthAccountActivity> startLoginPicker() {
        MSCManager.getInstance().login(null);
        MscTestSupport.await("login activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        ActivityController<ZAuthAccountActivity> turned = Robolectric.buildActivity(ZAuthAccountActivity.class,
            shadowOf((Application) app).getNextStartedActivity()).setup();
        MscTestSupport.await("login picker", () -> turned.get().findViewById(R.id.zauth_picker_button_email) != null);
        return turned;
    }

    /** Starts the sign-in, welcomes fay back as GWF single sign-on does and answers her email. */
    private ActivityController<ZAuthAccountActivity> answerGwfWelcomeBack(String email, final String dialogTag) {
        ActivityController<ZAuthAccountActivity> turned = startLoginPicker();
        final ZAuthAccountActivity activity = turned.get();
        Bundle welcome = new Bundle();
        welcome.putSerializable("com.meldelix.wfn.user.creds", new ZAuthUserAccount("fay", "fay@example.com", null));
        activity.showGwfSsoWelcomeBackScreen(welcome);
        MscTestSupport.await("welcome back", () -> activity.findViewById(R.id.zauth_gwf_sso_wback_button_next) != null);
        type(activity, R.id.zauth_account_text_email, email);
        activity.findViewById(R.id.zauth_gwf_sso_wback_button_next).performClick();
        MscTestSupport.await(dialogTag, () -> activity.getSupportFragmentManager().findFragmentByTag(dialogTag) != null);
        return turned;
    }

    @Test
    public void aWelcomeBackEmailNotFoundOutlivesATurnAndStillOffersSignUpWithTheEmail() {
        ActivityController<ZAuthAccountActivity> turned = answerGwfWelcomeBack("fay.at.example", "ZAuthGwfSsoEmailDoesntExistDialogFragment");
        turned.recreate();
        final ZAuthAccountActivity again = turned.get();
        // The re-created screen starts its sign-in again; a tap waits for its views until they are set up.
        MscTestSupport.await("views ready", () -> again.findViewById(R.id.account_fragment_container) != null);
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("ZAuthGwfSsoEmailDoesntExistDialogFragment");
        dialog.getDialog().findViewById(R.id.zauth_dialog_gwf_sso_button_create).performClick();
        MscTestSupport.await("sign-up screen", () -> again.findViewById(R.id.zauth_create_button_create) != null);
        View form = again.getSupportFragmentManager().findFragmentByTag("ZAuthAccountSignupFragment").getView();
        assertEquals("fay.at.example", ((EditText) form.findViewById(R.id.zauth_account_text_email)).getText().toString());
    }

    @Test
    public void aWelcomeBackEmailOfAnotherAccountOutlivesATurnAndStillShowsTheEmail() throws Exception {
        MscTestSupport.seedAccount("30000005", "gus", "gus@example.com", "secret6");
        ActivityController<ZAuthAccountActivity> turned = answerGwfWelcomeBack("gus@example.com", "ZAuthGwfSsoEmailExistsButIncorrectDialogFragment");
        turned.recreate();
        DialogFragment dialog = (DialogFragment) turned.get().getSupportFragmentManager()
            .findFragmentByTag("ZAuthGwfSsoEmailExistsButIncorrectDialogFragment");
        assertEquals("gus@example.com", ((TextView) dialog.getDialog().findViewById(R.id.zauth_dialog_gwf_sso_label_email)).getText().toString());
    }

    @Test
    public void theResendOrChangeEmailDialogOutlivesATurnAndStillResendsTheEmail() {
        ActivityController<ZAuthAccountActivity> turned = startLoginPicker();
        final ZAuthAccountActivity activity = turned.get();
        Bundle verify = new Bundle();
        verify.putSerializable("com.meldelix.wfn.user.creds", new ZAuthUserAccount("hal", "hal@example.com", null));
        activity.showAccountUpgradeVerifyEmail(verify);
        MscTestSupport.await("verify email", () -> activity.findViewById(R.id.zauth_verify_email_button_resend_change) != null);
        activity.findViewById(R.id.zauth_verify_email_button_resend_change).performClick();
        MscTestSupport.await("resend dialog", () -> activity.getSupportFragmentManager()
            .findFragmentByTag("ZAuthResendChangeEmailDialogFragment") != null);
        turned.recreate();
        final ZAuthAccountActivity again = turned.get();
        // The re-created screen starts its sign-in again; a tap waits for its views until they are set up.
        MscTestSupport.await("views ready", () -> again.findViewById(R.id.account_fragment_container) != null);
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("ZAuthResendChangeEmailDialogFragment");
        assertEquals("hal@example.com", ((EditText) dialog.getDialog().findViewById(R.id.zauth_dialog_text_resend_email)).getText().toString());
        dialog.getDialog().findViewById(R.id.zauth_dialog_button_resend_email_send).performClick();
        MscTestSupport.await("resend dialog closed", () -> again.getSupportFragmentManager()
            .findFragmentByTag("ZAuthResendChangeEmailDialogFragment") == null);
        assertTrue(String.valueOf(StandInServer.get("dapi/log/account.sendVerificationEmail")).contains("hal@example.com"));
    }

    /** Opens the sign-up form of a new email and fills it with a birthdate the given years ago. */
    private ZAuthAccountActivity fillSignUp(String email, int yearsOld) {
        final ZAuthAccountActivity activity = openEmailScreen(email);
        MscTestSupport.await("sign-up screen", () -> activity.findViewById(R.id.zauth_create_button_create) != null);
        type(activity, R.id.zauth_account_text_username, "newbie");
        type(activity, R.id.zauth_account_text_pwd, "secret77");
        Calendar birthdate = Calendar.getInstance();
        birthdate.add(Calendar.YEAR, -yearsOld);
        Bundle picked = new Bundle();
        picked.putSerializable("com.meldelix.wfn.bdate.set", birthdate);
        ((ZAuthDialogListener) activity.getSupportFragmentManager().findFragmentByTag("ZAuthAccountSignupFragment"))
            .onDialogPositiveClick(null, picked);
        return activity;
    }

    /** As fillSignUp, then sends the form. */
    private ZAuthAccountActivity signUp(String email, int yearsOld) {
        ZAuthAccountActivity activity = fillSignUp(email, yearsOld);
        activity.findViewById(R.id.zauth_create_button_create).performClick();
        return activity;
    }

    @Test
    public void signUpCreatesTheAccountAndItsLaterSignInsAskToVerifyTheEmail() throws Exception {
        // The server's setting is the device's (anonymous) user's: it is set before the app fetches its settings.
        final AtomicReference<String> anonymous = new AtomicReference<String>();
        AnonymousAuthManager.getInstance(app).connect(new AnonymousAuthManager.MscAnonymousAuthListener() {
            @Override
            public void onSuccess(String zid) {
                anonymous.set(zid);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                anonymous.set("error " + errorCode);
            }
        });
        MscTestSupport.await("anonymous session", () -> anonymous.get() != null);
        StandInServer.put("dapi/experiment/" + anonymous.get() + "/msc_email_verification", 2);

        final ZAuthAccountActivity form = fillSignUp("newbie@example.com", 30);
        type(form, R.id.zauth_account_text_email, "newbie.at.example");
        MscTestSupport.await("the form's e-mail error", () -> {
            PopupWindow tip = shadowOf((Application) app).getLatestPopupWindow();
            return tip != null && tip.isShowing() && form.getString(R.string.zauth_signup_label_error_email)
                .equals(((TextView) tip.getContentView().findViewById(R.id.zauth_error_tooltip_body)).getText().toString());
        });
        assertFalse(form.findViewById(R.id.zauth_create_button_create).isEnabled());
        type(form, R.id.zauth_account_text_email, "newbie@example.com");
        MscTestSupport.await("the form ready", () -> form.findViewById(R.id.zauth_create_button_create).isEnabled());
        form.findViewById(R.id.zauth_create_button_create).performClick();
        MscTestSupport.await("sign-up outcome", () -> outcome.get() != null);
        assertEquals(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, outcome.get());
        String zid = String.valueOf(StandInServer.get("dapi/index/email/newbie@example.com"));
        assertEquals(zid, MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN).getZid());

        // Each sign-in of the unverified account checks it; the setting's schedule asks from the third check on.
        for (int check = 1; check <= 3; check++) {
            outcome.set(null);
            MSCManager.getInstance().login(null);
            MscTestSupport.await("login activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
            final ZAuthAccountActivity again = startedActivity();
            MscTestSupport.await("check " + check, () -> outcome.get() != null
                || again.getSupportFragmentManager().findFragmentByTag("ZAuthVerifyEmailWelcomeBackFragment") != null);
            assertEquals("check " + check, check == 3, outcome.get() == null);
        }
    }

    @Test
    public void aPasswordEnteredAfterTheUsernameCheckEnablesCreate() {
        final ZAuthAccountActivity form = openEmailScreen("pat@example.com");
        MscTestSupport.await("sign-up screen", () -> form.findViewById(R.id.zauth_create_button_create) != null);
        type(form, R.id.zauth_account_text_username, "patty");
        Bundle picked = new Bundle();
        picked.putSerializable("com.meldelix.wfn.bdate.set", Calendar.getInstance());
        ((ZAuthDialogListener) form.getSupportFragmentManager().findFragmentByTag("ZAuthAccountSignupFragment"))
            .onDialogPositiveClick(null, picked);
        MscTestSupport.await("the username's check mark", () -> {
            Drawable mark = ((TextView) form.findViewById(R.id.zauth_account_text_username)).getCompoundDrawables()[2];
            return mark != null && !(mark instanceof Animatable);
        });
        assertFalse(form.findViewById(R.id.zauth_create_button_create).isEnabled());
        type(form, R.id.zauth_account_text_pwd, "secret77");
        assertTrue(form.findViewById(R.id.zauth_create_button_create).isEnabled());
        MscTestSupport.await("requests done", MscTestSupport::requestsDone);
    }

    @Test
    public void aFailedEmailCheckLeavesSignUpOpen() throws Exception {
        final ZAuthAccountActivity form = fillSignUp("ivy@example.com", 30);
        MscTestSupport.await("the username's check mark", () -> {
            Drawable mark = ((TextView) form.findViewById(R.id.zauth_account_text_username)).getCompoundDrawables()[2];
            return mark != null && !(mark instanceof Animatable);
        });
        MscTestSupport.await("requests done", MscTestSupport::requestsDone);
        View create = form.findViewById(R.id.zauth_create_button_create);
        assertTrue(create.isEnabled());
        // The server fails the check of the next address typed.
        StandInServer.put("dapi/fail/account.get", new JSONObject().put("count", 1));
        type(form, R.id.zauth_account_text_email, "ivy.b@example.com");
        assertFalse("disabled until the check answers", create.isEnabled());
        MscTestSupport.await("the failed check", () -> StandInServer.get("dapi/fail/account.get") == null && MscTestSupport.requestsDone());
        assertTrue(create.isEnabled());
    }

    @Test
    public void signUpOfAChildEndsOnTheAgeGate() {
        final ZAuthAccountActivity activity = signUp("kid@example.com", 8);
        MscTestSupport.await("age gate", () -> activity.getSupportFragmentManager()
            .findFragmentByTag("ZAuthUnderAgeErrorFragment") != null);
        assertTrue(app.getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE).getBoolean("user.under.age", false));
        assertEquals(null, StandInServer.get("dapi/index/email/kid@example.com"));
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() throws Exception {
        MscTestSupport.seedAccount("30000002", "cy", "cy@example.com", "secret3");
        final ZAuthAccountActivity activity = openEmailScreen("cy@example.com");
        MscTestSupport.await("password screen", () -> activity.findViewById(R.id.zauth_login_link_forgot) != null);
        activity.findViewById(R.id.zauth_login_link_forgot).performClick();
        MscTestSupport.await("forgot password dialog", () -> activity.getSupportFragmentManager()
            .findFragmentByTag("ZAuthForgotPasswordDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ZAuthForgotPasswordDialogFragment");
        ((EditText) dialog.getDialog().findViewById(R.id.zauth_dialog_fp_text_send)).setText("cy@example.com");
        dialog.getDialog().findViewById(R.id.zauth_dialog_fp_button_send).performClick();
        MscTestSupport.await("email sent", () -> activity.getSupportFragmentManager()
            .findFragmentByTag("ZAuthForgotPasswordEmailSentDialogFragment") != null);
    }

    @Test
    public void loginToFacebookSignsInWithTheFacebookAccount() {
        // The stand-in's Graph is shared by every test in this JVM: start from an empty one.
        StandInFacebook.reset();
        StandInFacebook.putUser("777", "Fay", "Book");
        MSCManager.loginToFacebook();
        MscTestSupport.await("facebook activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        startedActivity();
        MscTestSupport.await("facebook outcome", () -> outcome.get() != null);
        assertEquals(ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGIN_FIRST_TIME, outcome.get());
        MscSession facebook = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.Facebook);
        assertEquals("777", facebook.getUserId());
        assertTrue(ZAuthClient.getInstance(app).hasCachedFacebookToken());
    }

    @Test
    public void facebookLogoutIsReportedAndTheSignInScreenCloses() {
        MSCManager.logoutFromFacebook();
        MscTestSupport.await("logout activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        final ZAuthAccountActivity activity = startedActivity();
        MscTestSupport.await("logout outcome", () -> outcome.get() != null);
        assertEquals(ZAuthConstants.ZAuthClientContext.FACEBOOK_LOGOUT, outcome.get());
        MscTestSupport.await("the sign-in screen to close", activity::isFinishing);
    }

    @Test
    public void aUserFoundUnderAgeStaysOnTheAgeGateAndBackReportsIt() {
        app.getSharedPreferences("msc_shared_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("user.under.age", true).apply();
        MSCManager.getInstance().login(null);
        MscTestSupport.await("login activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        ZAuthAccountActivity activity = startedActivity();
        MscTestSupport.await("age gate", () -> activity.getSupportFragmentManager()
            .findFragmentByTag("ZAuthUnderAgeErrorFragment") != null);
        activity.onBackPressed();
        assertEquals("error:" + ZAuthConstants.ZAuthClientResponseCode.ERROR_USER_UNDER_AGE, outcome.get());
    }

    /** The Boolean outcome of an SDK call: its result, or "error:<message>". */
    private static MscResponseListener<Boolean> into(final AtomicReference<Object> told) {
        return new MscResponseListener<Boolean>() {
            @Override
            public void onSuccess(MscTaskResult<Boolean> result) {
                told.set(result.getResult());
            }

            @Override
            public void onError(MscMeldelixError error) {
                told.set("error:" + error.getMessage());
            }
        };
    }

    @Test
    public void logoutWithCallbackTellsTheCallerOnceTheUserIsSignedOut() throws Exception {
        MscTestSupport.seedAccount("30000003", "dee", "dee@example.com", "secret4");
        MscTestSupport.signIn(app, "dee@example.com", "secret4");
        AtomicReference<Object> told = new AtomicReference<Object>();
        ZLNAPI.logoutWithCallback(into(told));
        MscTestSupport.await("logout outcome", () -> told.get() != null);
        assertEquals(Boolean.TRUE, told.get());
        assertEquals(null, MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN));
        // The fresh anonymous session that logout asks for ends on its own thread; the next test must not meet it.
        MscTestSupport.await("requests done", MscTestSupport::requestsDone);
    }

    @Test
    public void anEmailSignInKeepsTheMasterTokenThatRenewsItsGameToken() throws Exception {
        MscTestSupport.seedAccount("30000004", "eve", "eve@example.com", "secret5");
        MscTestSupport.signIn(app, "eve@example.com", "secret5");
        // The game token lasts a day, so it is already within the day in which refresh exchanges it.
        AtomicReference<Object> told = new AtomicReference<Object>();
        ZLNAPI.refreshSessionsWithCallback(into(told));
        MscTestSupport.await("refresh outcome", () -> told.get() != null);
        assertEquals(Boolean.TRUE, told.get());
    }
}
