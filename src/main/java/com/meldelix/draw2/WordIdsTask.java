/*
 * Chooses random word ids by difficulty tier on a background task and hands them to the game
 * activity. doInBackground loads the category's words for the current language and shuffles them
 * once. It then fills the easy, medium and hard arrays by walking that same shuffled list through
 * pick. onPostExecute dismisses the activity's status and queues the JSON text under the request's
 * pid.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.GameActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Picks the words the game offers: the asked number of easy, medium and hard word ids (tiers 1 to
 * 3) at random from the word list of the app's language. The answer goes back to the game as
 * {"easy":[ids],"medium":[ids],"hard":[ids]} and the loading status is dismissed.
 */
public class WordIdsTask extends ZAsyncTask<Void, Void, String> {
    /** The word category every game mode draws from. */
    private static final int WORD_CATEGORY = 1;

    final GameActivity activity;
    final int easyWords;
    final String gameMode;
    final int hardWords;
    final int mediumWords;
    final int pid;

    public WordIdsTask(GameActivity activity, int easyWords, String gameMode, int hardWords, int mediumWords, int pid) {
        this.activity = activity;
        this.easyWords = easyWords;
        this.gameMode = gameMode;
        this.hardWords = hardWords;
        this.mediumWords = mediumWords;
        this.pid = pid;
    }

    @Override
    public String doInBackground(Void... params) {
        List<Map<String, Integer>> words = SomethingApplication.getDataManager().getWordListModel()
                .getWordIdsForCategory(WORD_CATEGORY, LanguageManager.getInstance().getCurrentLanguage(), -1);
        // One shuffle serves all three tiers, because pick always takes the first matching entries
        // in list order.
        Collections.shuffle(words);
        try {
            JSONObject result = new JSONObject();
            result.put("easy", pick(words, 1, easyWords));
            result.put("medium", pick(words, 2, mediumWords));
            result.put("hard", pick(words, 3, hardWords));
            return result.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Walks the list in order and stops once count ids are gathered. If the tier has fewer words,
     * fewer ids come back, and a count of 0 or less gives an empty array. For example, with count
     * 2 and tiers 1, 3, 1, 1 in shuffled order, tier 1 takes the ids of the first and third
     * entries.
     */
    private static JSONArray pick(List<Map<String, Integer>> words, int tier, int count) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map<String, Integer> word : words) {
            if (ids.size() >= count) {
                break;
            }
            // The Integer is unboxed for the comparison, so an entry without "word_tier" throws
            // NullPointerException, which the try in doInBackground turns into "{}".
            if (word.get("word_tier") == tier) {
                ids.add(word.get("word_id"));
            }
        }
        return new JSONArray(ids);
    }

    @Override
    public void onPostExecute(String result) {
        activity.statusDismiss();
        // The pid sent back lets the game match this answer to the request that asked for it.
        activity.queueBridgeCallback(pid, result);
    }
}
