/*
 * Run when the user accepts the updated terms, before the dialog closes.
 */
package com.meldelix.draw2;

public interface TosAcceptCallback {
    public void accept();
}
