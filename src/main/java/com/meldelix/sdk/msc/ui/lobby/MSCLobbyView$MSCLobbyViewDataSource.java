/*
 * Gives the lobby view the activity its cells need.
 */
package com.meldelix.sdk.msc.ui.lobby;

import android.app.Activity;

public interface MSCLobbyView$MSCLobbyViewDataSource {

    Activity getFragmentActivity();

}
