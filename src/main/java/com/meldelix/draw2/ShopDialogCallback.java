/*
 * Hooks for the shop's economy-disabled dialog: confirm, cancel and the button labels, where null
 * keeps the default.
 */
package com.meldelix.draw2;

public interface ShopDialogCallback {

    public void onConfirmed();

    public void onCancelled();

    public String getConfirmText();

    public String getCancelText();
}
