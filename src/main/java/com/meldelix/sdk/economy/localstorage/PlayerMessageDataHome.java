/*
 * Reads and writes player messages in their own SQLite file through the mDatabase handle inherited
 * from DataHome. PlayerMessageDbHelper creates and upgrades the table, and ModelConversionHelper
 * converts between rows and PlayerMessage objects. A write either replaces the whole table in one
 * transaction or changes one column in the rows matched by message code, while a read returns
 * every stored row. Each write returns false instead of throwing when a database call throws.
 */
package com.meldelix.sdk.economy.localstorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PlayerMessageDataHome extends DataHome implements LocalStorageConstants
{
	private static final String LOG_TAG = PlayerMessageDataHome.class.getSimpleName();

	public PlayerMessageDataHome(Context context)
	{
		mDatabaseHelper = new PlayerMessageDbHelper(context);
	}

	public boolean setPlayerMessages(List<PlayerMessage> playerMessages)
	{
		// The delete and all the inserts share one transaction. If any step throws, endTransaction
		// runs without setTransactionSuccessful, so the changes roll back and the old messages
		// stay in place.
		mDatabase.beginTransaction();

		try
		{
			mDatabase.delete(TABLE_PLAYER_MESSAGES, null, null);

			for (PlayerMessage message : playerMessages)
			{
				insertPlayerMessage(message);
			}

			mDatabase.setTransactionSuccessful();
			return true;
		}
		catch (Exception e)
		{
			EconomyLog.e(LOG_TAG, "Could not write player message to local database", e);
			return false;
		}
		finally
		{
			mDatabase.endTransaction();
		}
	}

	public List<PlayerMessage> getPlayerMessages()
	{
		List<PlayerMessage> playerMessages = new ArrayList<PlayerMessage>();
		Cursor cursor = mDatabase.query(TABLE_PLAYER_MESSAGES,
				null,
				null,
				null,
				null,
				null,
				null);

		try
		{
			// A JSON error on any row discards the rows read so far and returns null, while an
			// empty table gives an empty list. The finally block closes the cursor on both paths.
			while (cursor.moveToNext())
			{
				playerMessages.add(ModelConversionHelper.getPlayerMessage(cursor));
			}
		}
		catch (JSONException e)
		{
			EconomyLog.e(LOG_TAG, "Error parsing JSON for player messages", e);
			return null;
		}
		finally
		{
			cursor.close();
		}

		return playerMessages;
	}

	public boolean acknowledgePlayerMessage(String code)
	{
		boolean success = true;

		mDatabase.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_PLAYER_MESSAGES_ACKNOWLEDGED, 1);
			String[] whereArgs = {code};
			// Sets acknowledged to 1 on every row with this code, since the schema doesn't make
			// code unique. A code with no rows updates nothing and still returns true.
			mDatabase.update(TABLE_PLAYER_MESSAGES, values, COLUMN_PLAYER_MESSAGES_CODE + " = ?", whereArgs);
			mDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			EconomyLog.e(LOG_TAG, "Could not update acknowledgeable in local db", e);
			success = false;
		}
		finally
		{
			mDatabase.endTransaction();
		}

		return success;
	}

	public boolean updatePlayerMessageEconomyDigest(String messageCode, String economyDigest)
	{
		boolean success = true;

		mDatabase.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_PLAYER_MESSAGES_ECONOMY_DIGEST, economyDigest);
			String[] whereArgs = {messageCode};
			// As with acknowledgement, a code that matches no row still counts as success.
			mDatabase.update(TABLE_PLAYER_MESSAGES, values, COLUMN_PLAYER_MESSAGES_CODE + " = ?", whereArgs);
			mDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			EconomyLog.e(LOG_TAG, "Could not update player message record digest in local db", e);
			success = false;
		}
		finally
		{
			mDatabase.endTransaction();
		}

		return success;
	}

	private void insertPlayerMessage(PlayerMessage playerMessage)
	{
		ContentValues contentValues = ModelConversionHelper.getContentValues(playerMessage);
		mDatabase.insert(TABLE_PLAYER_MESSAGES, null, contentValues);
	}

	static String getCreatePlayerMessageTableStatement()
	{
		// economy_digest is not in this statement and is added only by
		// execAlterPlayerMessagesTableStatement31. Every path that creates the table must
		// therefore also run that ALTER.
		return "CREATE TABLE " + TABLE_PLAYER_MESSAGES + " (" +
				"pk" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COLUMN_PLAYER_MESSAGES_CODE + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_TYPE + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_TITLE + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_MESSAGE + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_DATE + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_CURRENCY_ADJUSTMENTS + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_GOOD_ADJUSTMENTS + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_SENDER_SNID + " INTEGER, " +
				COLUMN_PLAYER_MESSAGES_SENDER_ZID + " TEXT, " +
				COLUMN_PLAYER_MESSAGES_ACKNOWLEDGED + " INTEGER)";
	}

	static void execAlterPlayerMessagesTableStatement31(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE " + TABLE_PLAYER_MESSAGES + " ADD COLUMN " + COLUMN_PLAYER_MESSAGES_ECONOMY_DIGEST + " TEXT");
	}

	static class PlayerMessageDbHelper extends SQLiteOpenHelper
	{
		public PlayerMessageDbHelper(Context context)
		{
			super(context, LocalStorageConstants.DATA_HOME_PLAYER_MESSAGE, null, LocalStorageConstants.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			DataHome.createTable(db, LocalStorageConstants.TABLE_PLAYER_MESSAGES, PlayerMessageDataHome.getCreatePlayerMessageTableStatement());

			// Running the ALTER right after the CREATE gives a new file the same columns that an
			// upgraded file ends up with.
			alterTablesOnCreation(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The steps run in order, and each applies to any older file. A file at version 13 has
			// its table dropped and recreated without the digest column, and the next step then
			// adds it. A file at 16 keeps its rows and gets only the ALTER. Messages stored before
			// version 15 are discarded.
			if (oldVersion < LocalStorageConstants.DATABASE_VERSION_V23)
			{
				DataHome.dropTable(db, LocalStorageConstants.TABLE_PLAYER_MESSAGES);

				DataHome.createTable(db, LocalStorageConstants.TABLE_PLAYER_MESSAGES, PlayerMessageDataHome.getCreatePlayerMessageTableStatement());
			}

			if (oldVersion < LocalStorageConstants.DATABASE_VERSION_V31)
			{
				PlayerMessageDataHome.execAlterPlayerMessagesTableStatement31(db);
			}
		}

		public void alterTablesOnCreation(SQLiteDatabase db)
		{
			PlayerMessageDataHome.execAlterPlayerMessagesTableStatement31(db);
		}
	}
}
