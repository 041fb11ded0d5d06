/*
 * Android UI helpers for unit conversion, thread checks, version-dependent background and alpha,
 * work deferred until layout, search-term highlighting and guarded dialog dismissal.
 * runWhenLaidOut works with MainThreadLayoutTask and OneShotLayoutListener. Off the main thread,
 * it posts a task that calls runWhenLaidOutNow. That method attaches a listener which runs the
 * action once and then detaches.
 */
package com.meldelix.draw2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.CustomTypefaceSpan;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various UI related utility methods.
 */
public class UiUtils {

    private static final String TAG = UiUtils.class.getSimpleName();

    public static int dpToPx( final Context context, final int dp ) {

        // Scales dp by display density and then truncates, so 3 dp at density 1.5 gives 4.5 and
        // then 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isMainThread( final Object obj ) {

        // The argument is ignored; the result depends only on whether the caller runs on the main
        // looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isMainThread() {

        return isMainThread(null);
    }

    public static boolean alwaysTrue( final boolean value ) {

        return true;
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat( final View view, final Drawable drawable ) {

        // setBackground exists from API 16; older releases only have setBackgroundDrawable, and
        // the NewApi suppression relies on this version check.
        if ( Build.VERSION.SDK_INT < 16 ) {
            view.setBackgroundDrawable(drawable);
        }
        else {
            view.setBackground(drawable);
        }
    }

    /**
     * Set the view's alpha property on all Android versions. On old Android, a fixed alpha animation is used
     * for views that are not ImageViews.
     */
    @SuppressLint("NewApi")
    public static void setAlphaCompat( final View view, final float alpha ) {

        if ( !SomethingApplication.isOldAndroid() ) {
            view.setAlpha(alpha);
        }
        else {
            // ImageView takes an integer alpha from 0 to 255, so 0.5 becomes 127 after truncation.
            if ( view instanceof ImageView ) {
                ( (ImageView) view ).setAlpha((int) (255 * alpha));
            }
            else {
                // An animation from alpha to the same alpha, lasting 1 ms with fillAfter, leaves
                // the view held at that alpha.
                final AlphaAnimation applyAlpha = new AlphaAnimation(alpha, alpha);
                applyAlpha.setDuration(1);
                applyAlpha.setFillAfter(true);
                view.startAnimation(applyAlpha);
            }
        }
    }

    /**
     * Runs Runnable when the provided View has been laid out, then removes the global layout listener. The task will run on the UI thread.
     * <p>
     * Careful! If the View is never laid out then the Runnable will never execute!
     */
    public static void runWhenLaidOut( final View view, final Runnable task ) {

        // ViewTreeObserver must be touched on the UI thread, so other threads hand the view and
        // task to MainThreadLayoutTask on the main looper.
        if ( isMainThread() ) {
            runWhenLaidOutNow(view, task);
        }
        else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new MainThreadLayoutTask(view, task));
        }
    }

    static void runWhenLaidOutNow( final View view, final Runnable task ) {

        final ViewTreeObserver vto = view.getViewTreeObserver();
        // When the observer is no longer alive no listener is added, and the task is dropped
        // without notice.
        if ( vto.isAlive() ) {
            // OneShotLayoutListener runs the task on the first global layout pass and then removes
            // itself from this observer.
            vto.addOnGlobalLayoutListener(new OneShotLayoutListener(task, vto));
        }
    }

    public static SpannableStringBuilder createHighlightedText( final Context context, final String highlight, final String text ) {

        final SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        final StyleSpan bid = new StyleSpan(Typeface.BOLD);
        final CustomTypefaceSpan bold = new CustomTypefaceSpan("", Typeface.createFromAsset(context.getAssets(), context.getResources().getString(
                                                                   R.string.gotham_narrow_bold)));

        // Any exception here, such as a null highlight, ends matching and returns ssb with
        // whatever spans were already set.
        try {
            // The highlight is NFC-normalized and lowercased, and the text is lowercased, so
            // matching ignores case. Quoting makes characters such as '.' or '(' match literally.
            final String normalizedHighlight = Normalizer.normalize(highlight, Normalizer.Form.NFC).toLowerCase();
            final Pattern pattern = Pattern.compile(Pattern.quote(normalizedHighlight));
            // Match offsets from the lowercased text are applied to ssb, which holds the original
            // text. This lines up only while lowercasing keeps the string length.
            final Matcher matcher = pattern.matcher(text.toLowerCase());
            while ( matcher.find() ) {
                ssb.setSpan(bid, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(bold, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        catch ( final Exception e ) {
            // just in case something bad happens catch it here
        }
        return ssb;
    }

    public static void dismissDialogSafely( final Dialog dialog ) {

        // Null and hidden dialogs are skipped; a failing dismiss is reported through ErrorReporter
        // rather than thrown.
        if ( dialog != null && dialog.isShowing() ) {
            try {
                dialog.dismiss();
            }
            catch ( final Exception e ) {
                ErrorReporter.report(new Exception("UIUtils::dismissDialogIfShowing -> " +
                        dialog.getOwnerActivity().getLocalClassName() + "::" + dialog.toString()));
            }
        }
    }
}
