/*
 * Callback contract through which a profile view reports taps, such as closing or starting a game,
 * to its host; it extends the base fragment delegate, so implementers supply both sets.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.view.View;

import com.meldelix.sdk.msc.ui.MSCBaseFragment;

public abstract interface MSCProfileView$MSCProfileViewDelegate
  extends MSCBaseFragment.MSCBaseFragmentDelegate
{
  public abstract void onCloseMsc(View view);
  
  public abstract void onCloseView(View view);

  public abstract void onEditProfileClicked();
  
  public abstract void onGamesCellClicked(View view);
  
  public abstract void onReportRemoveFriendButtonClicked();
  
  public abstract void onStartGameButtonClicked();
}
