/*
 * Applies the server's answer on whether a typed username is free to the signup form reached
 * through the listener's fragment. The run method sets the field's error look, the fragment's
 * mUsernameError flag, the busy, correct and error marks, and a tooltip when the name is taken. It
 * then re-evaluates the button.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

class ZAuthAccountSignupFragmentUsernameCheckResultRunnable
  implements Runnable
{
  /**
   * The listener whose fragment field gives access to the form; every step below goes through
   * closure.fragment.
   */
  final ZAuthAccountSignupFragmentUsernameCheckListener closure;
  /**
   * The finished check; only its result is read.
   */
  final MscTaskResult response;

  /**
   * Runnable that applies the result of the username availability check to the form.
   */
  ZAuthAccountSignupFragmentUsernameCheckResultRunnable(ZAuthAccountSignupFragmentUsernameCheckListener closure, MscTaskResult response)
  {
    this.closure = closure;
    this.response = response;
  }
  
  public void run()
  {
    // A result of true means the username is available; the cast assumes the result is a Boolean.
    if (((Boolean)this.response.getResult()).booleanValue())
    {
      // Passing false clears the field's error look set by an earlier "taken" answer.
      ZAuthUtils.activateMiddleError(this.closure.fragment.mActivity, this.closure.fragment.mUsername, false);
      this.closure.fragment.mUsernameError = false;
      this.closure.fragment.dismissErrorPopupsIfShowing();
      // The busy mark is swapped for the correct mark; the error branch below swaps it for the
      // error mark instead.
      ZAuthUtils.hideProgressBusy(this.closure.fragment.mUsername);
      ZAuthUtils.showProgressCorrect(this.closure.fragment.mUsername);
    }
    else
    {
      Log.e(ZAuthAccountSignupFragment.TAG, "username is taken");
      ZAuthUtils.activateMiddleError(this.closure.fragment.mActivity, this.closure.fragment.mUsername, true);
      this.closure.fragment.mUsernameError = true;
      // Any shown error popup is dismissed before the "taken" tooltip replaces it.
      this.closure.fragment.dismissErrorPopupsIfShowing();
      ZAuthUtils.hideProgressBusy(this.closure.fragment.mUsername);
      ZAuthUtils.showProgressError(this.closure.fragment.mUsername);
      // Heading and body text of the tooltip come from two string resources.
      this.closure.fragment.showUsernameErrorTooltip(R.string.zauth_username_error_tooltip_label_inst_text_heading, R.string.zauth_username_error_tooltip_label_inst_text);
    }
    // This runs in both cases, so the button can become enabled once the error is cleared.
    this.closure.fragment.checkButtonState();
  }
}
