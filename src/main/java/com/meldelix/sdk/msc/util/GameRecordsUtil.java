/*
 * Turns game-record cursor rows into MSCGameRecords, copying each column as a string and keeping
 * cursor order, except that a record whose game id equals firstGameId goes first.
 */
package com.meldelix.sdk.msc.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GameRecordsUtil
{
  public static List<MSCGameRecords> toArrayList(Cursor cursor, String firstGameId)
  {
    ArrayList<MSCGameRecords> records = new ArrayList<>();
    // A null or empty cursor gives an empty list; the cursor is not closed and ends past its last
    // row.
    if ((cursor != null) && (cursor.moveToFirst())) {
      do
      {
        MSCGameRecords gameRecords = new MSCGameRecords();
        String gameId = cursor.getString(cursor.getColumnIndex("gmid"));
        gameRecords.setGameId(gameId);
        gameRecords.setWins(cursor.getString(cursor.getColumnIndex("wins")));
        gameRecords.setLosses(cursor.getString(cursor.getColumnIndex("losses")));
        gameRecords.setDraws(cursor.getString(cursor.getColumnIndex("draws")));
        gameRecords.setLastPlayed(cursor.getString(cursor.getColumnIndex("lastTS")));
        // the matching game goes to the front
        if (gameId.equals(firstGameId)) {
          // Each match is inserted at index 0, so with two matching rows the later one ends up
          // first. Example: rows A, B, C with C matching give C, A, B.
          records.add(0, gameRecords);
        } else {
          records.add(gameRecords);
        }
      } while (cursor.moveToNext());
    }
    return records;
  }
}
