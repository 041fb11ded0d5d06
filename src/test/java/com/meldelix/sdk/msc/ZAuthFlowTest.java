package com.meldelix.sdk.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;
import com.meldelix.sdk.msc.zauth.ui.ZAuthAccountActivity;
import com.meldelix.sdk.wfn.manager.R;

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
        assertTrue(activity.isFinishing());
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
