/*
 * Receives the lobby view's three cell clicks and its close request, each with the clicked view.
 */
package com.meldelix.sdk.msc.ui.lobby;

import android.view.View;

public interface MSCLobbyView$MSCLobbyViewDelegate {

    public void onProfileCellClicked(View v);

    public void onFriendsCellClicked(View v);

    public void onGamesCellClicked(View v);

    public void onCloseView(View v);

}
