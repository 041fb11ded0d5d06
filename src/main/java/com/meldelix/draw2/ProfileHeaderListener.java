/*
 * Callback for taps on the four stat cells of a profile header.
 */
package com.meldelix.draw2;

/**
 * Hears taps on the stat cells of a profile header.
 */
public interface ProfileHeaderListener {
    void onLikesClicked();

    void onFollowingClicked();

    void onFollowersClicked();

    void onDrawingsClicked();
}
