/*
 * Toast with a custom layout that shows an optional title and a message, sits at the bottom across
 * the full width, and closes when touched.
 */
package com.meldelix.draw2;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.sdk.msc.util.StringUtils;

public class ErrorToast extends Toast {

  public ErrorToast(String message) {
    this(null, message);
  }

  public ErrorToast(String title, String message) {
    // The application context lets the toast be built without an activity.
    super(SomethingApplication.getAppContext());
    View v = View.inflate(SomethingApplication.getAppContext(), R.layout.sm_error_toast_layout, null);
    SMTextView titleView = (SMTextView) v.findViewById(R.id.toast_title);
    // A null or empty title leaves the layout's default title text in place.
    if (!StringUtils.isEmpty(title)) titleView.setText(title);
    SMTextView messageView = (SMTextView) v.findViewById(R.id.toast_message);
    messageView.setText(String.format(LanguageManager.getInstance().getLocale(), "%s", message));
    setView(v);
    // The offset of 100 is in pixels and lifts the toast above the bottom edge.
    setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 100);
    v.setOnTouchListener(new DismissOnTouchListener(this));
  }

}
