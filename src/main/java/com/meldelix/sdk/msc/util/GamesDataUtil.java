/*
 * Looks up a game's display data and a user's name through controllers that return cursors,
 * turning the rows into plain values for callers. getGamesDataByGameId parses the id as an int,
 * copies name, icon URL and market URL from the games cursor into one GamesData, and closes the
 * cursor. getUserNameByZid reads the username from the first profile row only.
 */
package com.meldelix.sdk.msc.util;

import android.content.Context;
import android.database.Cursor;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.controllers.ProfilesController;

public class GamesDataUtil {

    public static GamesData getGamesDataByGameId(Context context, String gameId){
        GamesController gamesController = GamesController.getSharedInstance(context);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric gameId, and
        // nothing here catches it.
        ControllerResponse response = gamesController.getGamesIcons(Integer.parseInt(gameId));
        GamesData gamesData = new GamesData();
        if(response != null && response.getCursor() != null) {
            Cursor cursor = response.getCursor();
            if(cursor.moveToFirst()) {
                try {
                    // Every row writes the same three fields, so when the cursor holds several
                    // rows the last row's values are the ones returned.
                    do {
                        gamesData.setGameName(cursor.getString(cursor.getColumnIndex("name")));
                        gamesData.setGameIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                        gamesData.setMarketUrl(cursor.getString(cursor.getColumnIndex("url")));
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                }
            }
            // Exceptions inside the loop are swallowed, so the cursor is still closed after a
            // failed column read.
            cursor.close();
        }
        // With no response, no cursor or no rows this is a GamesData with none of its fields set,
        // never null.
        return gamesData ;
    }

    public static String getUserNameByZid(Context context,SNID snid, String zid){
        ProfilesController profilesController = ProfilesController.getInstance(context);
        ControllerResponse cArster =  profilesController.getProfiles(snid, zid, false);
        // Stays empty when there is no response, no cursor or no profile row.
        String userName = "";
        if(cArster != null && cArster.getCursor() != null) {
            Cursor cursor = cArster.getCursor();
            if(cursor.moveToFirst()) {
                userName = cursor.getString(cursor.getColumnIndex("username"));
            }

            cursor.close();
        }
        return userName;
    }
}
