/*
 * Shows the individual chat layout under the white-background light theme with an empty screen
 * title. Callers such as ConversationActivity put the other user's id under the key held in
 * opponentZidExtra.
 */
package com.meldelix.draw2.activity;

import android.os.Bundle;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.googleplay.free.R;

public class IndividualChatActivity extends BaseActivity {
  public static String opponentZidExtra = "opponentZid";

  @Override
  protected int getThemeResource() {
    return R.style.Theme_Something_Light_WhiteBackground;
  }

  @Override
  protected String getScreenTitle() {
    return "";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.individual_chat_activity);
  }
}
