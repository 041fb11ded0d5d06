/*
 * Launches each MSC screen by building an explicit Intent for one activity class and passing it to
 * the given Context's startActivity. Every method is static and independent of the others, with no
 * shared state; only the three-argument profile launcher attaches extras. No new-task flag is set,
 * so callers should pass an Activity as the Context.
 */
package com.meldelix.sdk.msc;

import android.content.Context;
import android.content.Intent;

import com.meldelix.sdk.msc.ui.friends.MSCAddFriendsActivity;
import com.meldelix.sdk.msc.ui.friends.MSCFriendsActivity;
import com.meldelix.sdk.msc.ui.games.MSCGamesActivity;
import com.meldelix.sdk.msc.ui.lobby.MSCLobbyActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfileActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfileLocationActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfilePasswordActivity;
import com.meldelix.sdk.msc.ui.profile.MSCEditProfilePrivacyActivity;
import com.meldelix.sdk.msc.ui.profile.MSCProfileActivity;

/**
 * Static helpers that launch the MSC screens.
 */
public class MSC_UI {

    /**
     * Opens the lobby screen with no extras, so it starts from its own defaults.
     */
    public static void showMscLobby(Context context) {
        Intent targetActivity = new Intent(context, MSCLobbyActivity.class);

        context.startActivity(targetActivity);
    }

    /**
     * Chooses which user's profile to show and in which view state; the receiving activity only
     * sees these values if it reads the exact keys "zid" and "profileViewState".
     */
    public static void showMscProfile(Context context,
                                      String zid,
                                      int profileViewState) {
        Intent targetActivity = new Intent(context, MSCProfileActivity.class);
        targetActivity.putExtra("zid", zid);
        targetActivity.putExtra("profileViewState", profileViewState);


        context.startActivity(targetActivity);
    }

    /**
     * Overload that sends no extras, so the profile activity receives neither a zid nor a view
     * state.
     */
    public static void showMscProfile(Context context) {
        Intent targetActivity = new Intent(context, MSCProfileActivity.class);
        context.startActivity(targetActivity);
    }

    /**
     * Each edit-profile launcher opens a separate activity for one part of the profile, with no
     * extras.
     */
    public static void showMscEditProfile(Context context) {
        Intent targetActivity = new Intent(context, MSCEditProfileActivity.class);
        context.startActivity(targetActivity);
    }

    public static void showMscEditProfileLocation(Context context) {
        Intent targetActivity = new Intent(context, MSCEditProfileLocationActivity.class);
        context.startActivity(targetActivity);
    }

    public static void showMscEditProfilePrivacy(Context context) {
        Intent targetActivity = new Intent(context, MSCEditProfilePrivacyActivity.class);
        context.startActivity(targetActivity);
    }

    public static void showMscEditProfilePassword(Context context) {
        Intent targetActivity = new Intent(context, MSCEditProfilePasswordActivity.class);
        context.startActivity(targetActivity);
    }

    public static void showMscGames(Context context) {
        Intent targetActivity = new Intent(context, MSCGamesActivity.class);
        context.startActivity(targetActivity);
    }

    public static void showMscFriends(Context context) {
        Intent targetActivity = new Intent(context, MSCFriendsActivity.class);
        context.startActivity(targetActivity);
    }

    public static void showMscAddFriends(Context context) {
        Intent targetActivity = new Intent(context, MSCAddFriendsActivity.class);
        context.startActivity(targetActivity);
    }
}
