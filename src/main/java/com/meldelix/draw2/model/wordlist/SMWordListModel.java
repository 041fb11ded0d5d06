/*
 * Reads word data from per-language SQLite word-list files: prefix searches for display words and,
 * per category, the ids and tiers of words that are not hidden and already released.
 * getWordListPath picks the file, falling back to English for unsupported languages. Before
 * returning, it calls sanityWordList, which makes sure the file exists by unpacking a gzip copy or
 * copying a bundled asset. Each query opens the database read-only, walks the cursor into a new
 * list, and closes the cursor and then the database. Errors are printed, and the caller gets
 * whatever was read before them.
 */
package com.meldelix.draw2.model.wordlist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.GzipAssetFileUtils;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.net.DependencyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMWordListModel {
    private static final String LOG_TAG = SMWordListModel.class.getSimpleName();
    /**
     * The user's text is bound as the LIKE argument with wildcards appended, so it matches display
     * words that start with it; DISTINCT drops repeats.
     */
    private final String WORD_QUERY                     = "SELECT DISTINCT display_word FROM words WHERE display_word LIKE ?";
    /**
     * Templates filled by String.format with %d, so only numbers enter the SQL. Both leave out
     * hidden words and words whose release_date is later than the server time.
     */
    private final String WORD_CATEGORY_QUERY            = "SELECT words.word_id, words.tier FROM words JOIN wc ON words.word_id = wc.word_id WHERE wc.category_id = %d AND words.hidden = 0 AND words.release_date <= %d";
    private final String WORD_CATEGORY_DIFFICULTY_QUERY = "SELECT words.word_id, words.tier FROM words JOIN wc ON words.word_id = wc.word_id WHERE wc.category_id = %d AND words.hidden = 0 AND words.difficulty <= %d AND words.release_date <= %d";

    private LanguageManager mLocaleManager;

    public SMWordListModel() {
        mLocaleManager = LanguageManager.getInstance();
    }

    public String getWordListPath(String language) {
        String wordListLanguage = language;
        // Example: an unsupported language gives "<patcher path>wordlist_en.db", and a supported
        // "fr" gives "<patcher path>wordlist_fr.db".
        if (!LanguageManager.getInstance().isSupportedLanguage(language.toLowerCase())) {
            wordListLanguage = "en";
        }
        String path = String.format(Locale.ENGLISH, "%swordlist_%s.db", DependencyManager.getPatcherPath(), wordListLanguage);
        sanityWordList(path);
        return path;
    }

    public List<String> getWordListForQuery(String word) {
        List<String> wordList = new ArrayList<String>();
        Cursor cursor = null;
        String wordListPath = getWordListPath(mLocaleManager.getLanguage2());
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(wordListPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Inside a bound argument "%%" stays as two literal percent signs, both LIKE
            // wildcards, so "ca" becomes "ca%%" and matches the same words as "ca%".
            cursor = db.rawQuery(WORD_QUERY, new String[]{word + "%%"});
            cursor.moveToFirst();
            int index = cursor.getColumnIndex("display_word");
            while (!cursor.isAfterLast()) {
                String displayWord = cursor.getString(index);
                if (displayWord.length() != 0) {
                    wordList.add(displayWord);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                try {
                    cursor.close();
                } catch(Throwable e) {}
            }
            if(db != null) {
                try {
                    db.close();
                } catch (Exception e) {}
            }
        }
        return wordList;
    }

    //a negative difficulty returns all words for the category
    public List<Map<String, Integer>> getWordIdsForCategory(int categoryId, String locale, int difficulty) {
        List<Map<String, Integer>> wordIds = new ArrayList<Map<String, Integer>>();
        Cursor cursor = null;
        String wordListPath = getWordListPath(locale);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(wordListPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Map<String, Object> setupMap = DependencyManager.getInstance().getValuesFromSetup();
            // The difficulty filter applies only when the setup flag is on and difficulty is at
            // least 0. Difficulty 3 with the flag on keeps words of difficulty up to 3, while -1,
            // or the flag off, returns the whole category.
            boolean useDifficulty = MapUtils.getBoolean(setupMap, "wordlist.difficulty.enabled", false);
            long releaseDateFilter = ServerTimer.getInstance().getServerTime();
            if (difficulty >= 0 && useDifficulty) {
                String categoryDifficultyString = String.format(Locale.ENGLISH, WORD_CATEGORY_DIFFICULTY_QUERY, categoryId, difficulty, releaseDateFilter);
                cursor = db.rawQuery(categoryDifficultyString, null);
            } else {
                String categoryString = String.format(Locale.ENGLISH, WORD_CATEGORY_QUERY, categoryId, releaseDateFilter);
                cursor = db.rawQuery(categoryString, null);
            }
            // Columns are taken by position, so both queries must keep selecting word_id first and
            // tier second.
            String[] colNames = cursor.getColumnNames();
            cursor.moveToFirst();
            int wordIndex = cursor.getColumnIndex(colNames[0]);
            int tierIndex = cursor.getColumnIndex(colNames[1]);
            while (!cursor.isAfterLast()) {
                int wordId = cursor.getInt(wordIndex);
                int tier = cursor.getInt(tierIndex);
                Map<String, Integer> wordMap = new HashMap<String, Integer>();
                wordMap.put("word_id", wordId);
                wordMap.put("word_tier", tier);
                wordIds.add(wordMap);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor closes before its database, and close errors are ignored so that one
            // failure does not skip the other.
            if(cursor != null) {
                try {
                    cursor.close();
                } catch(Throwable e) {}
            }
            if(db != null) {
                try {
                    db.close();
                } catch (Exception e) {}
            }
        }
        return wordIds;
    }


    private void sanityWordList(String path) {
        if (!GzipAssetFileUtils.fileExists(path)) {
            try {
                GzipAssetFileUtils.gunzipToFile(path + ".gz", path);
            } catch (Exception e) {
                GzipAssetFileUtils.deleteFile(path);
            }

            if (!GzipAssetFileUtils.fileExists(path)) {
                GzipAssetFileUtils.copyAssetFile(SomethingApplication.getAppContext().getAssets(), "patcher/patch/" + new File(path).getName(), path);
            }
        }

    }
}
