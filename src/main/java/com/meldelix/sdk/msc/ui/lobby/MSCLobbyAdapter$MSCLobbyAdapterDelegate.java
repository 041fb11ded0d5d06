/*
 * Empty marker type the lobby adapter stores and hands back unchanged.
 */
package com.meldelix.sdk.msc.ui.lobby;

public interface MSCLobbyAdapter$MSCLobbyAdapterDelegate { }
