/*
 * Supplies a profile view with its host activity and a zid string.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;

public abstract interface MSCProfileView$MSCProfileViewDataSource
{
  public abstract Activity getFragmentActivity();

  public abstract String getZid();
}
