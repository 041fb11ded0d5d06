/*
 * Toast whose view is inflated from the layout chosen by getLayoutResId, with the icon, message
 * and reward views looked up by id. show adds a fade-in after the platform shows the toast, and
 * cancel stops any animation still running. Subclasses change the look by overriding the layout
 * and startAnimations.
 */
package com.meldelix.draw2;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

/**
 * Toast with the app's own layout: an optional icon and a message. Subclasses give another layout
 * holding the same views and may add animations.
 */
public class CustomToast extends Toast {

  protected final ImageView iconView;
  protected final SMTextView messageView;
  /** Area below the message that subclasses fill; hidden by them when unused. */
  protected final View rewardView;

  public CustomToast() {
    this((Drawable) null, null);
  }

  public CustomToast(int iconResId, String message) {
    this(SomethingApplication.getAppContext().getResources().getDrawable(iconResId), message);
  }

  /**
   * A null icon hides the icon view; a null message leaves the layout's text.
   */
  public CustomToast(Drawable icon, String message) {
    super(SomethingApplication.getAppContext());
    // getLayoutResId is called from this constructor before a subclass's own fields are set, so
    // overrides must return a constant and must not read instance state.
    View view = View.inflate(SomethingApplication.getAppContext(), getLayoutResId(), null);
    // Any layout returned must contain sm_toast_image and sm_toast_text; a missing id yields null
    // here, and the later calls on that view then fail.
    iconView = (ImageView) view.findViewById(R.id.sm_toast_image);
    messageView = (SMTextView) view.findViewById(R.id.sm_toast_text);
    rewardView = view.findViewById(R.id.sm_toast_reward);
    if (icon == null) {
      iconView.setVisibility(View.GONE);
    } else {
      iconView.setImageDrawable(icon);
    }
    if (message != null) {
      messageView.setText(message);
    }
    setView(view);
    // Centers the toast with no offset.
    setGravity(Gravity.CENTER, 0, 0);
  }

  public static CustomToast create(Integer iconResId, String message) {
    // A null id selects the drawable constructor with no icon, which hides the icon view;
    // otherwise the resource is loaded as a drawable.
    return iconResId == null ? new CustomToast((Drawable) null, message) : new CustomToast(iconResId.intValue(), message);
  }

  public static CustomToast makeToast(Integer iconResId, String message) {
    // Behaves exactly as create.
    return create(iconResId, message);
  }

  protected int getLayoutResId() {
    return R.layout.custom_toast_layout;
  }

  @Override
  public void show() {
    super.show();
    startAnimations();
  }

  /**
   * Fades the toast's view in.
   */
  protected void startAnimations() {
    Animation fadeIn = new AlphaAnimation(0, 1);
    // Fades from fully transparent to opaque over 250 ms.
    fadeIn.setDuration(250);
    getView().startAnimation(fadeIn);
  }

  @Override
  public void cancel() {
    super.cancel();
    // Only an animation still attached to the view is cancelled; if there is none, nothing needs
    // stopping.
    Animation animation = getView().getAnimation();
    if (animation != null) {
      animation.cancel();
    }
  }
}
