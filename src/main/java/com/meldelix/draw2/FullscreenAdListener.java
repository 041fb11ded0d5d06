/*
 * Callbacks for a full-screen ad being shown, dismissed, skipped or failing.
 */
package com.meldelix.draw2;

public interface FullscreenAdListener {
    public void onDismissFullscreen();
    public void onFail();
    public void onPresentFullscreen();
    public void onSkipped();
}
