/*
 * Lets the suggested friends view reach the hosting Activity, which manages its cursors.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;

public interface MSCSuggestedFriendsView$MSCSuggestedFriendsViewDataSource {
        public Activity getFragmentActivity();
    }
