/*
 * Supplies the activity that hosts the friends view.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.app.Activity;

public abstract interface MSCFriendsView$MSCFriendsViewDataSource
{
  public abstract Activity getFragmentActivity();
}
