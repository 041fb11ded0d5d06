/*
 * Contract for screens that show, update and hide a progress indicator with a message and a cancel
 * listener.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;

public interface LoadingView {

  abstract void showProgress(String text, DialogInterface.OnCancelListener cancelButton);

  abstract void setProgressMessage(String message);

  abstract void hideProgress();

}
