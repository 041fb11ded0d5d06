/*
 * Static helpers for an authentication screen. They check input text, show a shared set of
 * progress and status icons at the right end of text fields and buttons, and switch field error
 * backgrounds. They also find a device identifier, turn HTML links in string resources into
 * clickable text, hide the soft keyboard on outside touches, and dismiss or show popups while
 * logging failures. The icon drawables are static state filled once by
 * initializeProgressAnimation. Each showProgress method reads them, so that initializer must run
 * before any of them.
 */
package com.meldelix.sdk.msc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;
import com.meldelix.sdk.wfn.manager.R;

public class ZAuthUtils {

  /**
   * Log tag for failures inside this class; sendError logs under the caller's tag instead.
   */
  static final String TAG = ZAuthUtils.class.getSimpleName();

  /**
   * Holds each spinner frame while it is loaded; afterwards it refers to the last of the twelve
   * frames.
   */
  private static Drawable mProgFrame;
  private static volatile Drawable mProgAnim;
  private static Drawable mProgCorrect;
  private static Drawable mProgError;
  /**
   * Size factor applied to every icon when its bounds are set, e.g. a 48 px frame gets bounds
   * (int)(48 * 0.83) = 39 px. Bounds are fixed at initialization, but showProgressBusy reads this
   * again on each call.
   */
  public static double SCALE = 0.83;

  public static boolean isEmailValid(String email) {
    return (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches());
  }

  /**
   * True for null and for names that start with either of the two fixed prefixes.
   */
  public static boolean isAutogenUsernameOrEmail(String username) {
    return (
      username == null || username.startsWith("zyngawf_") || username.startsWith("zwf_")
    );
  }

  /**
   * Length 7 to 256 inclusive, so 6 characters fail and 7 pass; null fails.
   */
  public static boolean isPasswordValid(String password) {
    return (password != null && password.length() >= 7 && password.length() <= 256);
  }

  /**
   * Length 5 to 40 inclusive; null fails.
   */
  public static boolean isUsernameValid(String username) {
    return (username != null && username.length() >= 5 && username.length() <= 40);
  }

  public static void initializeProgressAnimation(Activity activity) {
    // The drawables are built only while mProgAnim is still null, so later calls with any activity
    // reuse the first set.
    if (mProgAnim == null) {
      Resources resources;
      int length;
      mProgAnim = new AnimationDrawable();
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // Only the first frame's pixel size is decoded here, without allocating a bitmap, to size
      // the animation's bounds.
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(
        activity.getResources(),
        R.drawable.anim_spinner_med_01,
        opts
      );
      mProgAnim.setBounds(
        0,
        0,
        (int) (opts.outWidth * SCALE),
        (int) (opts.outHeight * SCALE)
      );
      int[] resourceIds = {
        R.drawable.anim_spinner_med_01,
        R.drawable.anim_spinner_med_02,
        R.drawable.anim_spinner_med_03,
        R.drawable.anim_spinner_med_04,
        R.drawable.anim_spinner_med_05,
        R.drawable.anim_spinner_med_06,
        R.drawable.anim_spinner_med_07,
        R.drawable.anim_spinner_med_08,
        R.drawable.anim_spinner_med_09,
        R.drawable.anim_spinner_med_10,
        R.drawable.anim_spinner_med_11,
        R.drawable.anim_spinner_med_12,
      };
      // The frames and icons come from the application's resources rather than the activity's.
      resources = activity.getApplicationContext().getResources();
      length = resourceIds.length;
      for (int i = 0; i < length; ++i) {
        mProgFrame = resources.getDrawable(resourceIds[i]);
        mProgFrame.setBounds(
          0,
          0,
          (int) (mProgFrame.getIntrinsicWidth() * SCALE),
          (int) (mProgFrame.getIntrinsicHeight() * SCALE)
        );
        ((AnimationDrawable) mProgAnim).addFrame(mProgFrame, 50);
      }
      ((AnimationDrawable) mProgAnim).setOneShot(false);
      mProgCorrect = resources.getDrawable(R.drawable.icon_checkmark);
      mProgCorrect.setBounds(
        0,
        0,
        (int) (mProgCorrect.getIntrinsicWidth() * SCALE),
        (int) (mProgCorrect.getIntrinsicHeight() * SCALE)
      );
      mProgError = resources.getDrawable(R.drawable.icon_red_info);
      mProgError.setBounds(
        0,
        0,
        (int) (mProgError.getIntrinsicWidth() * SCALE),
        (int) (mProgError.getIntrinsicHeight() * SCALE)
      );
    }
  }

  public static void showProgressBusy(TextView textFieldBtn) {
    // Needs initializeProgressAnimation to have run, otherwise mProgAnim is null.
    textFieldBtn.setCompoundDrawables(null, null, mProgAnim, null);
    ((Animatable) mProgAnim).start();
    if (textFieldBtn instanceof Button) {
      // In Buttons the padding is the negative scaled width of the spinner, e.g. width 48 gives
      // -39.
      textFieldBtn.setCompoundDrawablePadding(
        -(int) (mProgAnim.getIntrinsicWidth() * SCALE)
      );
    }
  }

  public static void hideProgressBusy(TextView textFieldBtn) {
    // A null view is ignored here, though the show methods have no such check.
    if (textFieldBtn != null) {
      ((Animatable) mProgAnim).stop();
      // Clearing the drawables alone would leave a Button with the negative padding set by
      // showProgressBusy, so it is reset to 0.
      textFieldBtn.setCompoundDrawables(null, null, null, null);
      if (textFieldBtn instanceof Button) {
        textFieldBtn.setCompoundDrawablePadding(0);
      }
    }
  }

  public static void showProgressCorrect(TextView textFieldBtn) {
    textFieldBtn.setCompoundDrawables(null, null, mProgCorrect, null);
  }

  public static void showProgressError(TextView textFieldBtn) {
    textFieldBtn.setCompoundDrawables(null, null, mProgError, null);
  }

  public static void hideProgress(TextView textFieldBtn) {
    textFieldBtn.setCompoundDrawables(null, null, null, null);
  }

  public static void sendError(
    ZAuthErrors errType,
    String errMessage,
    ZAuthCallback<?> callback,
    String tag
  ) {
    // A null callback means nothing is reported. Any exception thrown by the callback is logged
    // under the caller's tag and not passed on.
    if (callback != null) {
      try {
        callback.onError(errType, errMessage);
      } catch (Exception e) {
        Log.e(tag, "Error notifying callback", e);
      }
    }
  }

  public static void enableButton(Button button, boolean enabled) {
    if (button != null) {
      button.setEnabled(enabled);
    }
  }

  @SuppressLint("NewApi")
  public static void activateTopError(
    Activity activity,
    TextView viewitem,
    boolean error
  ) {
    // From API 11 the view's activated state carries the error. Older versions swap the background
    // drawable directly. The top, middle, bottom and default variants differ only in their
    // drawable pair.
    if (Build.VERSION.SDK_INT >= 11) {
      viewitem.setActivated(error);
    } else {
      if (error) {
        viewitem.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.zauth_edittext_top_error_bg)
        );
      } else {
        viewitem.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.zauth_edittext_top_bg)
        );
      }
    }
  }

  @SuppressLint("NewApi")
  public static void activateMiddleError(
    Activity activity,
    TextView viewitem,
    boolean error
  ) {
    if (Build.VERSION.SDK_INT >= 11) {
      viewitem.setActivated(error);
    } else {
      if (error) {
        viewitem.setBackgroundDrawable(
          activity
            .getResources()
            .getDrawable(R.drawable.zauth_edittext_middle_error_bg)
        );
      } else {
        viewitem.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.zauth_edittext_middle_bg)
        );
      }
    }
  }

  @SuppressLint("NewApi")
  public static void activateBottomError(
    Activity activity,
    TextView viewitem,
    boolean error
  ) {
    if (Build.VERSION.SDK_INT >= 11) {
      viewitem.setActivated(error);
    } else {
      if (error) {
        viewitem.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.zauth_edittext_bottom_error_bg)
        );
      } else {
        viewitem.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.zauth_edittext_bottom_bg)
        );
      }
    }
  }

  @SuppressLint("NewApi")
  public static void activateDefaultError(
    Activity activity,
    TextView viewitem,
    boolean error
  ) {
    if (Build.VERSION.SDK_INT >= 11) {
      viewitem.setActivated(error);
    } else {
      if (error) {
        viewitem.setBackgroundDrawable(
          activity
            .getResources()
            .getDrawable(R.drawable.zauth_edittext_default_error_bg)
        );
      } else {
        viewitem.setBackgroundDrawable(
          activity.getResources().getDrawable(R.drawable.zauth_edittext_default_bg)
        );
      }
    }
  }

  public static String getDeviceId(Activity activity) {
    TelephonyManager telMan = (TelephonyManager) activity.getSystemService(
      Context.TELEPHONY_SERVICE
    );
    // Falls back to ANDROID_ID, then to the build serial, and returns "unknown" only when all
    // three are null.
    String udid = telMan.getDeviceId();
    if (udid == null) {
      udid =
        Settings.Secure.getString(
          activity.getContentResolver(),
          Settings.Secure.ANDROID_ID
        );
    }
    if (udid == null) {
      udid = android.os.Build.SERIAL;
    }
    return (udid == null ? "unknown" : udid);
  }

  public static void setTextViewHTML(Activity activity, TextView view, int id) {
    // The string resource is parsed as HTML, so its anchor tags become URLSpans.
    CharSequence sequence = Html.fromHtml(activity.getString(id));
    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

    // Each URLSpan is replaced in place by a ClickableSpan that opens the link through the given
    // activity.
    for (URLSpan span : urls) {
      makeLinkClickable(activity, strBuilder, span);
    }

    view.setLinksClickable(true);
    // Without LinkMovementMethod the TextView would not send taps to the spans.
    view.setMovementMethod(LinkMovementMethod.getInstance());
    view.setText(strBuilder);
  }

  public static void addTouchListenerForKeyboardDismissal(
    final Activity activity,
    final Dialog dialog,
    View v
  ) {
    // EditTexts get no listener, so touching a field keeps the keyboard open. Any other view,
    // containers included, has its existing touch listener replaced.
    if (!(v instanceof EditText)) {
      v.setOnTouchListener(
        new View.OnTouchListener() {

          public boolean onTouch(View v, MotionEvent event) {
            hideSoftKeyboard(activity, dialog);
            // Returning false lets the touch go on to the view's normal handling.
            return false;
          }
        }
      );
    }
    //If a layout container, iterate over children
    if (v instanceof ViewGroup) {
      // Recurses through the whole view tree under v, so nested children are covered too.
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View innerView = ((ViewGroup) v).getChildAt(i);
        addTouchListenerForKeyboardDismissal(activity, dialog, innerView);
      }
    }
  }

  static void hideSoftKeyboard(final Activity activity, final Dialog dialog) {
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
      Activity.INPUT_METHOD_SERVICE
    );
    View focusedView = null;
    // A dialog has its own window, so the focused view is looked up there when a dialog is given.
    if (dialog != null) {
      focusedView = dialog.getWindow().getCurrentFocus();
    } else {
      focusedView = activity.getWindow().getCurrentFocus();
    }

    // When nothing has focus there is no window token to pass, and nothing is done.
    if (inputMethodManager != null && focusedView != null) {
      inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
  }

  private static void makeLinkClickable(
    final Activity activity,
    SpannableStringBuilder strBuilder,
    final URLSpan span
  ) {
    // The start, end and flags are copied so the new span covers the same text with the same
    // behaviour.
    int start = strBuilder.getSpanStart(span);
    int end = strBuilder.getSpanEnd(span);
    int flags = strBuilder.getSpanFlags(span);
    ClickableSpan clickable = new ClickableSpan() {

      public void onClick(View view) {
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
        activity.startActivity(emailIntent);
      }
    };
    strBuilder.setSpan(clickable, start, end, flags);
    // With the URLSpan removed, only the new span handles taps on that range.
    strBuilder.removeSpan(span);
  }

  public static void dismissPopupIfShowing(PopupWindow popup) {
    // Only a popup that is showing is dismissed. An exception from dismiss is logged rather than
    // thrown.
    if (popup != null && popup.isShowing()) {
      try {
        popup.dismiss();
      } catch (Exception e) {
        Log.e(TAG, "Exception attempting to dismiss error popup", e);
      }
    }
  }

  public static void dismissDialogIfShowing(Dialog dialog) {
    // Same pattern as for popups: dismiss only if showing, and log any exception.
    if (dialog != null && dialog.isShowing()) {
      try {
        dialog.dismiss();
      } catch (Exception e) {
        Log.e(TAG, "Exception attempting to dismiss dialog", e);
      }
    }
  }

  public static void showPopupWindowAtLocationInUiThread(
    final Activity activity,
    final PopupWindow window,
    final View parent,
    final int gravity,
    final int x,
    final int y
  ) {
    // Each missing argument is logged and the call returns without showing anything.
    if (window == null) {
      Log.e(TAG, "Attempted to show a null popup window.");
      return;
    } else if (parent == null) {
      Log.e(TAG, "Attempted to show a popup window with a null parent.");
      return;
    } else if (activity == null) {
      Log.e(TAG, "Attempted to show a popup windo with a null activity.");
      return;
    }
    // The popup must be shown on the UI thread. runOnUiThread runs the task at once when already
    // on it, and posts it otherwise.
    activity.runOnUiThread(
      new Runnable() {
        @Override
        public void run() {
          try {
            // The finishing check runs when the task executes, so an activity that began finishing
            // after the post shows no popup.
            if (!activity.isFinishing()) {
              window.showAtLocation(parent, gravity, x, y);
            }
          } catch (Exception e) {
            Log.e(ZAuthUtils.TAG, "Unable to display popup.", e);
          }
        }
      }
    );
  }
}
