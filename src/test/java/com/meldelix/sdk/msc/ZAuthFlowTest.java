package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscSession;
import com.facebook.StandInFacebook;
import com.meldelix.sdk.msc.zauth.ZAuthClient;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.msc.zauth.ui.dialog.ZAuthDialogListener;
import com.meldelix.standin.StandInServer;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    private ZAuthAccountActivity openEmailScreen(String email) {
        MSCManager.getInstance().login(null);
        MscTestSupport.await("login activity", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        final ZAuthAccountActivity activity = startedActivity();
        MscTestSupport.await("login picker", () -> activity.findViewById(R.id.zauth_picker_button_email) != null);
        activity.findViewById(R.id.zauth_picker_button_email).performClick();
        MscTestSupport.await("email screen", () -> activity.findViewById(R.id.zauth_enter_email_button_connect) != null);
        type(activity, R.id.zauth_account_text_email, email);
        activity.findViewById(R.id.zauth_enter_email_button_connect).performClick();
        return activity;
    }

    /** Fills the sign-up form of a new email with a birthdate the given years ago and sends it. */
    private ZAuthAccountActivity signUp(String email, int yearsOld) {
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
        activity.findViewById(R.id.zauth_create_button_create).performClick();
        return activity;
    }

    @Test
    public void signUpWithANewEmailCreatesTheAccountAndSignsIn() throws Exception {
        signUp("newbie@example.com", 30);
        MscTestSupport.await("sign-up outcome", () -> outcome.get() != null);
        assertEquals(ZAuthConstants.ZAuthClientContext.WFN_LOGIN, outcome.get());
        String zid = String.valueOf(StandInServer.get("dapi/index/email/newbie@example.com"));
        assertEquals(zid, MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN).getZid());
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
}
