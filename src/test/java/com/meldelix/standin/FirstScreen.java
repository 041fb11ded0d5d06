/*
 * Prints, rather than asserts, what the app's first screen shows under Robolectric. startServer
 * brings StandInServer up and deploys the static content before the Application makes its first
 * calls. show then resolves the launcher activity from the package manager, builds it, and pumps
 * the main looper until the first content child is replaced, another activity starts, or 30
 * seconds pass. print walks the view tree and writes one indented line per visible field, toggle,
 * text or clickable view, followed by any showing dialog and the activity started next.
 */
package com.meldelix.standin;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's run: the stand-in server starts, then the app as Android starts it (its Application, then the
 * launcher activity that the manifest names), in Robolectric; prints what the first screen shows.
 * Run with {@code mvn -q test -Dtest=FirstScreen} (not a test of the suite: its name keeps it out of it).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstScreen {

    @BeforeClass
    public static void startServer() {
        // Runs in the sandbox before the Application is created, so its first calls reach the server.
        System.out.println("stand-in server listening on " + StandInServer.ensureStarted() + " (ports 443, 80)");
        // The app's static content (config.json, the runtime setup), as a deployment puts it on the static host.
        StandInServer.deployStaticContent();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        // The Application object Robolectric created from the manifest, the one the app itself
        // would run with.
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        String launcher = launch.getComponent().getClassName();
        System.out.println("launcher activity: " + launcher);
        // The launcher class is only known from the manifest at run time, so it is loaded by name;
        // this unchecked cast is why the method suppresses warnings.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        // setup takes the activity through create, start, resume and visible, as a launch would.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // The app loads its setup on its worker thread and then replaces the splash layout (or starts the next screen).
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash child is kept by reference; the loop ends once the first child is a different
        // object.
        View splash = content.getChildAt(0);
        long end = System.currentTimeMillis() + 30000;
        // Each round runs what the worker thread posted to the main looper, then sleeps 50 ms to
        // let the worker go on.
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end && content.getChildAt(0) == splash
                && Shadows.shadowOf(activity).peekNextStartedActivity() == null);
        // One more idle runs anything posted during the final sleep before the screen is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("first screen: " + activity.getClass().getSimpleName() + " - title \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
        // getLatestDialog can return a dialog that was already dismissed, hence the isShowing
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("over it, a dialog:");
            print(dialog.getWindow().getDecorView(), activity.getResources(), "  ");
        }
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("it starts next: " + next.getComponent());
        }
    }

    private static void print(View view, Resources res, String indent) {
        // Only what is on the screen: not hidden, and not laid out beyond it (a pager's neighbouring pages).
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Ids generated at run time have no resource entry, so they throw NotFoundException
            // and print with no id.
            try {
                id = " #" + res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String line = null;
        // The order matters: EditText is a TextView and CompoundButton is a Button, so these
        // specific checks must come before the Button and TextView ones, or a checkbox would print
        // as [button].
        if (view instanceof EditText) {
            line = "[field] \"" + ((EditText) view).getText() + "\" hint \"" + ((EditText) view).getHint() + "\"";
        } else if (view instanceof CompoundButton) {
            line = "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof Button || (view instanceof TextView && view.isClickable())) {
            line = "[button] \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && view.isClickable()) {
            line = "[image button]";
        } else if (!(view instanceof ViewGroup) && view.isClickable()) {
            line = "[control]";
        }
        if (line != null) {
            System.out.println(indent + line + " (" + view.getClass().getSimpleName() + id + ")");
        }
        // Children are indented one step deeper only when this view printed a line. For example,
        // an unlabelled layout passes "  " on unchanged, while a [button] at "  " passes "    ".
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), res, line == null ? indent : indent + "  ");
            }
        }
    }
}
