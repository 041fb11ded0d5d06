/*
 * Notified when a dialog is closed through back or its OK button.
 */
package com.meldelix.draw2;

public interface DismissListener {
  public void onDismiss();
}
