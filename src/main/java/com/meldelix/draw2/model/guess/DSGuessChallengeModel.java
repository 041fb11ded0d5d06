/*
 * Tracks a user's progress through an ordered list of guess challenges and builds the JSON payload
 * for the current one, including a four-entry friend leaderboard. Progress, meaning the completed
 * count and the streak, lives in the user properties model. The challenge type, difficulty, seed
 * type and tuning numbers are read again from the setup values on every call. getJson drives the
 * main path: it resolves the current challenge, computes a time constraint, gathers and orders
 * friend scores, and for playable requests records a timestamp, logs analytics and pre-caches the
 * next binary. Friend scores are cached in memory and in shared preferences, and are regenerated
 * when the cache ages out or requests come too often.
 */
package com.meldelix.draw2.model.guess;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.BinaryCacheListener;
import com.meldelix.draw2.FacebookManager;
import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.GuessChallengeCompletedEvent;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.activity.DebugMenuActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.daily.DSDailyContentModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DSGuessChallengeModel {

    static final String LOG_TAG = DSDailyContentModel.class.getSimpleName();
    public static final String NONE     = "none";
    public static final String STREAK    = "streak";
    public static final String COUNTDOWN = "countdown";
    public static final String STOPWATCH = "stopwatch";

    private static final String DS2_FRIENDS      = "fb_ds2_friends";
    private static final String FB_FRIENDS       = "fb_friends";
    private static final String RANDOM_NAMES     = "random_names";

    private static final String SEED_TYPE_DEFAULT   = "default";
    private static final String SEED_TYPE_EXCEL     = "excel";

    /**
     * Tuning defaults, each used only when the matching setup value is absent; times are in
     * milliseconds, so the countdown default is 2 minutes and the stopwatch limit is 10 minutes.
     */
    private static final double DEFAULT_TIME_MULTIPLIER       = 1;
    private static final double DEFAULT_SCORE_DEVIATION       = 0.15;
    private static final double DEFAULT_COUNTDOWN_TIME_DEVIATION   = 0.15;
    private static final long   COUNTDOWN_DEFAULT_TIME            = 120000;
    private static final long   STOPWATCH_DEFAULT_TIME_CONSTRAINT = 600000;
    private static final long   STOPWATCH_DEFAULT_SCORE           = 120000;
    /**
     * Scores are regenerated after 12 hours (43,200,000 ms), or once 10 or more timestamps fall
     * within the last 30 minutes (1,800,000 ms).
     */
    private static final long   FRIEND_SCORE_CACHE_TIME_MS        = 3600000 * 12;
    private static final long   FRIEND_SCORE_QUICK_CACHE_TIME_MS  = 60000 * 30;
    private static final long   FRIEND_SCORE_QUICK_CACHE_GUESS_NUM = 10;
    /**
     * The leaderboard always ends with exactly this many entries; the placeholder name array in
     * getFriendScores has the same length, so filler indexes stay in range.
     */
    private static final int    LEADERBOARD_SIZE            = 4;
    private static final int    COUNTDOWN_TIME_MULTIPLIER   = 3;
    private static final int    USER_SCORE_OFFSET           = 5;

    /**
     * A score of -1 still counts as a completion (the index advances but the streak resets);
     * anything lower is ignored.
     */
    private static final int MIN_SUCCESSFUL_COMPLETION = -1;

    private static String GuessChallengeModel = "GuessChallengeModel";
    private static String CachedFriendScores = "CachedFriendScores";
    private static String LastCachedTimestamp = "LastCachedTimestamp";

    private transient SMUserPropertiesModel mPropertiesModel = null;
    private transient List<DSGuessChallengeItemVO> mLevelOneGuessChallenges = new ArrayList();
    private transient List<DSGuessChallengeItemVO> mLevelTwoGuessChallenges = new ArrayList();
    /**
     * Friend scores keyed by variant, optional word and user ID; lazily filled from preferences by
     * getCachedScores.
     */
    private transient Map<String, Number> mUserScores = new HashMap();
    /**
     * Request timestamps for this session; element 0 is the start of the current cache window and
     * the full list feeds the traffic count.
     */
    private transient List<Long> mTimeStamps = new ArrayList();
    private transient String mDebugChallengeVariant = NONE;
    private transient SharedPreferences mGuessChallengePreferences;

    /**
     * Lazily bound to the user ID current at the first call and reused afterwards.
     */
    protected SMUserPropertiesModel getPropertiesModel()
    {
        if (mPropertiesModel == null)
        {
            mPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        }
        return mPropertiesModel;
    }

    protected SharedPreferences getGuessChallengePreferences()
    {
        if (mGuessChallengePreferences == null)
        {
            // Mode 0 is the private mode, so only this app reads the file; CachedFriendScores and
            // LastCachedTimestamp are both stored here.
            mGuessChallengePreferences = SomethingApplication.getInstance().getApplicationContext().getSharedPreferences(GuessChallengeModel, 0);
        }
        return mGuessChallengePreferences;
    }

    /**
     * Only stores the variant and shows a toast when the debug menu flag is set; otherwise the
     * call does nothing.
     */
    public void setGuessChallengeVariant(String variant)
    {
        if (DebugMenuActivity.debugEnabled) {
            mDebugChallengeVariant = variant;

            Toast t = Toast.makeText(SomethingApplication.getAppContext(), "Guess challenge variant: " + variant, Toast.LENGTH_SHORT);
            t.show();
        }
    }

    /**
     * A null argument leaves that difficulty's current list in place; non-null lists are kept by
     * reference, not copied.
     */
    public void setGuessChallenges(List<DSGuessChallengeItemVO> easyGuessChallengeList, List<DSGuessChallengeItemVO> hardGuessChallengeList)
    {
        if (easyGuessChallengeList != null)
        {
            mLevelOneGuessChallenges = easyGuessChallengeList;
        }
        if (hardGuessChallengeList != null)
        {
            mLevelTwoGuessChallenges = hardGuessChallengeList;
        }
    }

    public List<DSGuessChallengeItemVO> getGuessChallenges()
    {
        // Difficulty 1, which is also the default when the setup omits it, selects the easy list;
        // any other value selects the hard list.
        return isInEasyDifficultyVariant() ? mLevelOneGuessChallenges : mLevelTwoGuessChallenges;
    }

    /**
     * Returns null when no challenge is available; otherwise the challenge right after the last
     * completed one.
     */
    public DSGuessChallengeItemVO currentGuessChallenge()
    {
        DSGuessChallengeItemVO guessChallenge = null;
        if (currentGuessChallengeAvailable())
        {
            guessChallenge = getGuessChallengeForIndex(getLastCompletedIndex() + 1);
        }
        return guessChallenge;
    }

    /**
     * The index is 1-based: index 1 maps to element 0, and index 0 or any negative index also
     * clamps to element 0. An index past the end returns null.
     */
    private DSGuessChallengeItemVO getGuessChallengeForIndex(int index)
    {
        DSGuessChallengeItemVO guessChallenge = null;
        int size = Math.max(0, index - 1);
        if (size < getGuessChallenges().size())
        {
            guessChallenge = getGuessChallenges().get(size);
        }

        return guessChallenge;
    }

    /**
     * With 2 completed and 3 challenges, 2 < 3, so the challenge at element 2 is current. This
     * also needs a variant other than "none" and a connected, open Facebook session.
     */
    public boolean currentGuessChallengeAvailable()
    {
        int index = getLastCompletedIndex();
        boolean isFacebookConnected = (FacebookManager.getInstance().isFacebookConnected() && FacebookManager.getInstance().isSessionOpen());
        return inChallengeVariant() && (index < getGuessChallenges().size()) && isFacebookConnected;
    }

    /**
     * Same test one step ahead: with 2 completed and 3 challenges, 3 < 3 fails, so there is no
     * next challenge and getJson sets redirect to false.
     */
    public boolean nextGuessChallengeAvailable()
    {
        int index = getLastCompletedIndex() + 1;
        boolean isFacebookConnected = (FacebookManager.getInstance().isFacebookConnected() && FacebookManager.getInstance().isSessionOpen());
        return inChallengeVariant() && (index < getGuessChallenges().size()) && isFacebookConnected;
    }

    public boolean isUserFirstInteraction()
    {
        return getLastCompletedIndex() == 0;
    }

    public int getLastCompletedIndex()
    {
        return getPropertiesModel().getInteger("guessChallengeIndex", 0);
    }

    public int getStreak()
    {
        return getPropertiesModel().getInteger("guessChallengeStreak", 0);
    }

    /**
     * Only acts while a challenge is available, so completions past the end are dropped. Any score
     * of 0 or more extends the streak, while -1 advances the index but resets the streak to 0.
     */
    public void completeGuessChallenge(long score)
    {
        if (currentGuessChallengeAvailable() && (score >= MIN_SUCCESSFUL_COMPLETION))
        {
            getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("guessChallengeIndex", 1));
            // The event is posted after the index increments but before the streak changes and
            // before syncLocal persists both.
            notifyGuessChallengeCompleted();
            if (score >= 0) {
                getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("guessChallengeStreak", 1));
            }
            else
            {
                getPropertiesModel().setInteger(0, "guessChallengeStreak");
            }
            getPropertiesModel().syncLocal();
        }
    }

    private void notifyGuessChallengeCompleted()
    {
        SomethingApplication.getEventBus().post(new GuessChallengeCompletedEvent());
    }


    /**
     * Debug only: clears the persisted progress, the in-memory score and timestamp caches, and
     * every stored preference, so the next getTimeStamp reads 0 and the cache counts as expired.
     */
    public void resetGuessChallenges()
    {
        if (DebugMenuActivity.debugEnabled)
        {
            getPropertiesModel().setInteger(0, "guessChallengeIndex");
            getPropertiesModel().setInteger(0, "guessChallengeStreak");
            getPropertiesModel().syncLocal();

            if (mUserScores != null)
            {
                mUserScores.clear();
            }

            if (mTimeStamps != null)
            {
                mTimeStamps.clear();
            }
            getGuessChallengePreferences().edit().clear().commit();
        }
    }

    /**
     * progressIndex uses the same 1-based mapping as getGuessChallengeForIndex. The listener only
     * logs the result.
     */
    public void attemptCacheChallengeBinary(final int progressIndex)
    {
        final List<DSGuessChallengeItemVO> cacheRequest = new ArrayList();
        cacheRequest.add(getGuessChallengeForIndex(progressIndex));
        Log.i(LOG_TAG,"Attempting to cache Binary Track for Guess Challenge " + progressIndex + ".");
        SomethingApplication.getCacheRegistry().cacheTracks(cacheRequest, new BinaryCacheListener() {
            @Override
            public void onSuccess() {
                Log.i(LOG_TAG,"Binary Track for Guess Challenge " + progressIndex + " cached sucessfully.");
            }

            @Override
            public void onFailure() {
                Log.e(LOG_TAG, "Binary Track for Guess Challenge " + progressIndex + " failed to cache.");
            }
        });
    }

    /**
     * Countdown mode draws a random time around gameTime times the multiplier. For example, 120000
     * ms × 1 with deviation 0.15 lands roughly between 102000 and 138000 ms. Stopwatch mode
     * returns the configured maximum, and other variants or a null challenge return 0.
     */
    public long getTimeConstraint(DSGuessChallengeItemVO guessChallenge)
    {
        long timeConstraint = 0;
        if (guessChallenge != null)
        {
            Map<String, Object> values = DependencyManager.getInstance().getValuesFromSetup();
            if (inCountdownChallenge())
            {
                double gameTimeMultiplier = MapUtils.getDouble(values, "guessChallenge.timeConstraintMultiplier", DEFAULT_TIME_MULTIPLIER);
                double timeDeviation = MapUtils.getDouble(values, "guessChallenge.countdownStreakConfig.countdownTimeDeviation", DEFAULT_COUNTDOWN_TIME_DEVIATION);
                // With the "excel" seed, the challenge's own guess time is tripled; otherwise the
                // configured countdown time is used for every word.
                double gameTime = getSeedType().equals(SEED_TYPE_EXCEL) ? guessChallenge.getGuessTime() * COUNTDOWN_TIME_MULTIPLIER : MapUtils.getDouble(values, "guessChallenge.countdownStreakConfig.countdownTime", COUNTDOWN_DEFAULT_TIME);
                timeConstraint = generateRandomNumber(gameTime * gameTimeMultiplier, timeDeviation);
            }
            else if (inStopwatchChallenge())
            {
                timeConstraint = (long) MapUtils.getDouble(values, "guessChallenge.stopwatchConfig.maxTimeConstraint", STOPWATCH_DEFAULT_TIME_CONSTRAINT);
            }
        }

        return timeConstraint;
    }

    private String getChallengeVariant()
    {
        return MapUtils.getString(DependencyManager.getInstance().getValuesFromSetup(), "guessChallenge.challengeType", NONE);
    }

    private boolean inStreakChallenge()
    {
        return getChallengeVariant().equals(STREAK);
    }

    private boolean inCountdownChallenge()
    {
        return getChallengeVariant().equals(COUNTDOWN);
    }

    private boolean inStopwatchChallenge()
    {
        return getChallengeVariant().equals(STOPWATCH);
    }

    private boolean inChallengeVariant()
    {
        return !getChallengeVariant().equals(NONE);
    }

    private boolean isInEasyDifficultyVariant()
    {
        return getDifficultyVariant() == 1;
    }

    private int getDifficultyVariant()
    {
        return MapUtils.getInt(DependencyManager.getInstance().getValuesFromSetup(), "guessChallenge.difficulty", 1);
    }


    /**
     * Streak and countdown share the streak-based mean. Stopwatch scales the stopwatch default by
     * the time multiplier. The "none" variant yields 0.
     */
    private int getRandomScore()
    {
        Map<String, Object> values = DependencyManager.getInstance().getValuesFromSetup();
        int randomInteger = 0;
        double scoreDeviation = MapUtils.getDouble(values, "guessChallenge.scoreDeviation", DEFAULT_SCORE_DEVIATION);
        if (inStreakChallenge())
        {
            randomInteger = generateRandomNumber(getStreakDefaultScore(), scoreDeviation);
        }
        else if (inCountdownChallenge())
        {
            randomInteger = generateRandomNumber(getStreakDefaultScore(), scoreDeviation);
        }
        else if (inStopwatchChallenge())
        {
            double gameTimeMultiplier = MapUtils.getDouble(values, "guessChallenge.timeConstraintMultiplier", DEFAULT_TIME_MULTIPLIER);
            randomInteger = generateRandomNumber(getStopwatchDefaultScore() * gameTimeMultiplier, scoreDeviation);
        }

        return randomInteger;
    }

    private String getSeedType()
    {
        return MapUtils.getString(DependencyManager.getInstance().getValuesFromSetup(), "guessChallenge.seedType", SEED_TYPE_DEFAULT);
    }

    private long getStopwatchDefaultScore()
    {
        long defaultScore = MapUtils.getLong(DependencyManager.getInstance().getValuesFromSetup(), "guessChallenge.stopwatchConfig.defaultScore", STOPWATCH_DEFAULT_SCORE);
        // With the "excel" seed and a current challenge, that challenge's guess time replaces the
        // configured default score.
        return (getSeedType().equals(SEED_TYPE_EXCEL) && currentGuessChallengeAvailable()) ? currentGuessChallenge().getGuessTime() : defaultScore;
    }

    /**
     * Caps the mean at what the user could still reach. For example, streak 3, 10 challenges and 7
     * completed gives min(3+5, 3+3) = 6.
     */
    private double getStreakDefaultScore()
    {
        return Math.min(getStreak() + USER_SCORE_OFFSET, getStreak() + (getGuessChallenges().size() - getLastCompletedIndex()));
    }


    /**
     * Adds or subtracts, with equal chance, a random amount below mean×deviation, then truncates
     * toward zero. For example, mean 6 and deviation 0.15 gives 5 or 6.
     */
    private int generateRandomNumber(double mean, double deviation)
    {
        return (int)(Math.random() * (mean * deviation) * (int)(Math.pow(-1, (int)(Math.random() * 2))) + mean);

    }

    /**
     * Fills the leaderboard from three sources in order: active match opponents, then Facebook
     * friends, then placeholder names. The first four entries are returned, so extra real friends
     * are dropped.
     */
    private List<FriendScoreModel> getFriendScores()
    {
        SMUserCacheModel cacheModel = SomethingApplication.getDataManager().getUserCacheModel();
        List<FriendScoreModel> friends = new ArrayList();
        Set<String> usedKeys = new HashSet();

        List<String> matchPlayerIDs = getMatchPlayerIDs();
        if (matchPlayerIDs != null && matchPlayerIDs.size() > 0)
        {
            for (String sMUserID : matchPlayerIDs)
            {
                // The score is looked up before the user checks, so skipped IDs may still get a
                // generated score stored in the map.
                Number score = getFriendScore(sMUserID);

                // add each cached, registered user not yet listed
                SMUserVO userModel = cacheModel.getCachedUser(sMUserID);
                // Opponents are added only if cached, not already listed, and their FB status
                // equals 2.
                if (userModel != null && !usedKeys.contains(sMUserID) && userModel.getFbStatus() == 2) {
                    usedKeys.add(sMUserID);
                    String displayName = getDisplayName(userModel.getDisplayName());
                    friends.add(new FriendScoreModel(displayName, score, DS2_FRIENDS));
                }
            }
        }

        // if the ds2 matches did not fill the leaderboard, try build from fb friends
        int numDS2Friends = LEADERBOARD_SIZE - friends.size();
        List<String> fbFriendIDs = getFacebookFriendIDs(LEADERBOARD_SIZE);
        if (numDS2Friends > 0 && fbFriendIDs != null && fbFriendIDs.size() > 0)
        {
            for (String sMUserID: fbFriendIDs)
            {
                Number score = getFriendScore(sMUserID);

                // add each cached user not yet listed
                SMUserVO userModel = cacheModel.getCachedUser(sMUserID);
                if (userModel != null && !usedKeys.contains(sMUserID)) {
                    usedKeys.add(sMUserID);
                    String displayName = getDisplayName(userModel.getDisplayName());
                    friends.add(new FriendScoreModel(displayName, score, FB_FRIENDS));
                }
            }
        }

        // if still more friends required, generate fake data
        int numFBFriends = LEADERBOARD_SIZE - friends.size();
        if (numFBFriends > 0)
        {
            String[] names = {"Alex M.", "Jordan K.", "Sam T.", "Casey B."};
            // Fills from the end of the name array. For example, one real friend leaves 3 slots,
            // so names 2, 1 and 0 are added with random scores.
            for (int i = numFBFriends - 1; i >= 0; i--)
            {
                friends.add(new FriendScoreModel(names[i], getRandomScore(), RANDOM_NAMES));
            }
        }

        // reset cache expired conditions if necessary
        if (friendScoreCacheExpired())
        {
            saveUserScoresInCache();

            if (mTimeStamps != null)
            {
                mTimeStamps.clear();
            }
        }
        return friends.subList(0, LEADERBOARD_SIZE);
    }

    /**
     * Shortens to first word plus initial: "John Smith" becomes "John S.". A name without a space
     * is returned as is. When the space is too near the end, for example "Jo S", the full name is
     * kept and a period is added.
     */
    private String getDisplayName(String displayName)
    {
        String customDisplayName;
        int spaceIndex = displayName.indexOf(" ");
        if (spaceIndex > 0 && spaceIndex < (displayName.length() - 2))
        {
            customDisplayName = displayName.substring(0, spaceIndex + 2);
        }
        else
        {
            customDisplayName = displayName;
        }
        customDisplayName += spaceIndex >= 0 ? "." : "";
        return customDisplayName;
    }

    /**
     * A negative score is the "not cached" sentinel from getSavedFriendScore. In that case, or
     * when the cache has expired, a fresh score is stored in the map; it reaches preferences only
     * on the next expiry in getFriendScores.
     */
    private Number getFriendScore(String sMUserID)
    {
        Number score = getSavedFriendScore(sMUserID);
        if (friendScoreCacheExpired() || score.intValue() < 0)
        {
            score = getFriendScoreFromBlob(sMUserID);
            if (score == null)
            {
                score = getRandomScore();
            }
            saveFriendScore(sMUserID, score);
        }
        return score;
    }

    private Map<String, Number> getCachedScores()
    {
        // An empty or missing preference returns null, not an empty map, so callers must handle
        // null. A non-empty in-memory map is reused without reading preferences again.
        if (mUserScores == null || mUserScores.size() == 0)
        {
            // Stored format is "key-score/key-score". Each entry splits at its last '-', and a
            // piece without a readable score is joined back onto the next piece with its '/'.
            String cachedScoresString = getGuessChallengePreferences().getString(CachedFriendScores, "");
            if (cachedScoresString == null || cachedScoresString.isEmpty())
            {
                return null;
            }

            Map<String, Number> scoresMap = new HashMap();
            String individualScoresString[] = cachedScoresString.split("/");
            String pending = "";
            for (String score : individualScoresString)
            {
                String entry = pending + score;
                // A piece without a dash makes substring throw. For example, "a/b-3" first fails
                // on "a", then parses "a/b" with score 3. A trailing unparsed piece is dropped.
                int dashIndex = entry.lastIndexOf("-");
                try
                {
                    scoresMap.put(entry.substring(0, dashIndex), Integer.valueOf(entry.substring(dashIndex + 1)));
                    pending = "";
                }
                catch (RuntimeException e)
                {
                    pending = entry + "/";
                }
            }
            mUserScores = scoresMap;
        }
        return mUserScores;
    }

    /**
     * An empty map returns early, so the stored string is never overwritten with nothing. The map
     * {k1:5, k2:3} is written as "k1-5/k2-3", in HashMap iteration order.
     */
    private void saveUserScoresInCache()
    {
        if (mUserScores == null || mUserScores.size() == 0)
        {
            return;
        }

        String cachedScoresString = "";
        for (Map.Entry<String, Number> score : mUserScores.entrySet())
        {
           cachedScoresString += score.getKey() + "-" + score.getValue() + "/";
        }
        // Removes the trailing "/" left by the loop.
        cachedScoresString = cachedScoresString.substring(0, cachedScoresString.length() - 1);

        getGuessChallengePreferences().edit().putString(CachedFriendScores, cachedScoresString).commit();
    }

    // No score source is available; callers fall back to a random score.
    private Number getFriendScoreFromBlob(String sMUserID)
    {
        Number score = null;

        return score;
    }

    private boolean friendScoreCacheExpired()
    {
        long currentTime = System.currentTimeMillis();
        // If no timestamp was ever stored, getTimeStamp returns 0, so this difference is huge and
        // the first run always counts as expired.
        boolean cacheTimeExpired = currentTime - getTimeStamp() >= FRIEND_SCORE_CACHE_TIME_MS;
        boolean cacheTrafficExpired = (getTimeStampsInInterval(FRIEND_SCORE_QUICK_CACHE_TIME_MS) >= FRIEND_SCORE_QUICK_CACHE_GUESS_NUM);
        return cacheTimeExpired || cacheTrafficExpired;
    }

    /**
     * Returns -1 when nothing is cached or the key is missing. The key is null when there is no
     * current challenge.
     */
    private Number getSavedFriendScore(String sMUserID)
    {
        Map<String, Number> scoreMap = getCachedScores();
        String key = getFriendScoreKeyForCurrentWord(sMUserID);
        return (scoreMap != null && scoreMap.containsKey(key)) ? scoreMap.get(key) : -1;
    }

    private void saveFriendScore(String sMUserID, Number score)
    {
        String key = getFriendScoreKeyForCurrentWord(sMUserID);
        // Writes only to the in-memory map; preferences are updated later by
        // saveUserScoresInCache.
        mUserScores.put(key, score);
    }

    private String getFriendScoreKeyForCurrentWord(String sMUserID)
    {
        String key = null;
        DSGuessChallengeItemVO currGuessChallenge = currentGuessChallenge();
        if (currGuessChallenge != null)
        {
            // Only stopwatch keys include the word, so streak and countdown scores are shared
            // across words. For example, "streak" + ID versus "stopwatch" + word + ID.
            key = getChallengeVariant() + (inStopwatchChallenge() ? currGuessChallenge.getWord() : "") + sMUserID;
        }
        return key;
    }

    /**
     * Copies the unique active opponents into a new list; returns null rather than an empty list
     * when there are none.
     */
    private List<String> getMatchPlayerIDs()
    {
        List<String> sMUserIDs = null;
        ArrayList<String> activeOpponents = SomethingApplication.getDataManager().getMatchListModel().getUniqueActiveOpponents();
        if (activeOpponents != null && !activeOpponents.isEmpty())
        {
            sMUserIDs = new ArrayList();
            for (int i = 0; i < activeOpponents.size(); i++)
            {
                sMUserIDs.add(activeOpponents.get(i));
            }
        }

        return sMUserIDs;
    }

    /**
     * Tops up the cached Facebook friends with Facebook-only friends when they are fewer than the
     * maximum. It then takes the first maxFriendSize entries, and the HashSet dedupe can return
     * fewer IDs in no fixed order.
     */
    private List<String> getFacebookFriendIDs(int maxFriendSize)
    {
        SMUserCacheModel cacheModel = SomethingApplication.getDataManager().getUserCacheModel();
        List<SMUserVO> dbFriends = cacheModel.getAllCachedFacebookFriends();
        List<String> friendIDs = null;
        Set <String> uniqueIDs = new HashSet();

        if (dbFriends == null || dbFriends.size() < maxFriendSize)
        {
            List<SMUserVO> fbFriends = cacheModel.getFacebookOnlyFriends();
            if (dbFriends == null)
            {
                dbFriends = new ArrayList();
            }
            dbFriends.addAll(fbFriends);
        }

        // take at most maxFriendSize friends - ensure unique IDs
        if (dbFriends != null && !dbFriends.isEmpty())
        {
            for (int i = 0; i < Math.min(maxFriendSize, dbFriends.size()); i++)
            {
                uniqueIDs.add(dbFriends.get(i).getUserId());
            }
            friendIDs = new ArrayList(uniqueIDs);
        }

        return friendIDs;
    }

    /**
     * A null challenge yields an empty string. Otherwise the challenge and user details,
     * leaderboard and redirect flag are serialized with JsonHelper.
     */
    public String getJson(DSGuessChallengeItemVO guessChallenge, boolean playable)
    {
        String guessChallengeModelJsonString;
        if (guessChallenge == null)
        {
            guessChallengeModelJsonString =  "";
        }
        else
        {
            SMUserCacheModel cacheModel = SomethingApplication.getDataManager().getUserCacheModel();
            String userName = cacheModel.getCachedUser(AppCredentials.mGetUserId()).getDisplayName();
            List<String> binaryListArrayList = guessChallenge.getAssociatedBinaryTrackUrls();
            String[] binaryFiles = new String[binaryListArrayList.size()];
            boolean redirect = nextGuessChallengeAvailable();
            DSGuessChallengeModel$GuessChallengeModel guessChallengeModel = new DSGuessChallengeModel$GuessChallengeModel(this, getDisplayName(userName),
                                                                                        guessChallenge.getWord(),
                                                                                        guessChallenge.getDisplayWord(),
                                                                                        binaryListArrayList.toArray(binaryFiles),
                                                                                        getChallengeVariant(),
                                                                                        getTimeConstraint(guessChallenge),
                                                                                        getStreak(),
                                                                                        getCurrentMatchID(),
                                                                                        redirect);

            List<FriendScoreModel> friends = getFriendScores();
            // Read before sorting, so it is the source of the first-gathered entry: an opponent if
            // any exist, otherwise a Facebook friend, otherwise a placeholder.
            String userBestFriendType = friends.get(0).getFriendClassification();
            // Sorts ascending by score; for stopwatch the order is kept, so the lowest time comes
            // first.
            Collections.sort(friends);

            // streak and countdowns need leaderboard reversed
            String challengeVariant = getChallengeVariant();
            if (challengeVariant.equals(STREAK) || challengeVariant.equals(COUNTDOWN))
            {
                Collections.reverse(friends);
            }

            guessChallengeModel.addFriends(friends);

            if (playable)
            {
                // Recorded after the scores are computed; it counts toward the traffic-based
                // expiry on later calls.
                recordTimeStamp();

                String[] primaryDataString = {"entry", userBestFriendType, getChallengeVariant(), guessChallengeModel.getAverageScore().toString(), guessChallengeModel.getBestScore().toString()};
                AnalyticsTracker.getInstance().logCount2("guess_challenge", primaryDataString, getMilestoneForCurrentGuessChallenge(), guessChallengeModel.getWorstScore().longValue());

                // Adding 2 to the completed count under the 1-based mapping targets the challenge
                // after the current one. For example, 0 completed means the current challenge is
                // element 0 and element 1 is pre-cached.
                int nextIndex = getLastCompletedIndex() + 2;
                attemptCacheChallengeBinary(nextIndex);
            }
            guessChallengeModelJsonString = JsonHelper.toJson(guessChallengeModel);

        }
        return guessChallengeModelJsonString;
    }

    public String getMilestoneForCurrentGuessChallenge()
    {
        return getMilestoneFor(currentGuessChallenge());
    }

    private String getMilestoneFor(DSGuessChallengeItemVO guessChallenge)
    {
        // Combines the word with the first timestamp of the current cache window; a null challenge
        // or word gives "".
        return (guessChallenge == null || guessChallenge.getWord() == null) ? "" : guessChallenge.getWord() + getTimeStamp();
    }

    private String getCurrentMatchID()
    {
        // Word followed by the difficulty number; for example, "cat" at difficulty 1 gives "cat1".
        // Returns null when no challenge is available.
        return !currentGuessChallengeAvailable() ? null : currentGuessChallenge().getWord() + getDifficultyVariant();
    }

    public void recordTimeStamp()
    {
        if (mTimeStamps == null)
        {
            mTimeStamps = new ArrayList();
        }

        // actively recorded in list
        mTimeStamps.add(System.currentTimeMillis());

        // also persist the latest timestamp in the preferences
        getGuessChallengePreferences().edit().putLong(LastCachedTimestamp, mTimeStamps.get(mTimeStamps.size() - 1)).commit();
    }

    /**
     * Returns the oldest timestamp in the list. An empty list is first seeded from preferences, or
     * with 0 if none is stored.
     */
    private long getTimeStamp()
    {
        if (mTimeStamps == null)
        {
            mTimeStamps = new ArrayList();
        }

        if (mTimeStamps.size() == 0)
        {
            long lastCachedTimestamp = getGuessChallengePreferences().getLong(LastCachedTimestamp, 0);
            mTimeStamps.add(lastCachedTimestamp);
        }
        return mTimeStamps.get(0);
    }

    /**
     * Counts stamps no older than interval before now; the seeded preference value also counts
     * when it is recent.
     */
    private int getTimeStampsInInterval(long interval)
    {
        int numStampsInInterval = 0;
        if (mTimeStamps != null)
        {
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < mTimeStamps.size(); i++)
            {
                if (mTimeStamps.get(i) >= currentTime - interval)
                {
                    numStampsInInterval++;
                }
            }
        }
        return numStampsInInterval;
    }

    public void trackFeatureEntry(String featureEntryDataPoint)
    {
        String[] primaryDataString = {"entry", "click", featureEntryDataPoint, "" + getLastCompletedIndex()};
        // Logged with a value of -1 and the current completed count as the last data field.
        AnalyticsTracker.getInstance().logCountEvent("guess_challenge", primaryDataString, -1L);
    }

    /**
     * An inner class; only the name and score reach the JSON, since the friend type is transient
     * and used for analytics classification.
     */
    public class FriendScoreModel implements Comparable<FriendScoreModel>
    {
        @SerializedName(value = "name")
        private String mName;

        @SerializedName(value = "score")
        private Number mScore;

        private transient String mFriendType;

        protected FriendScoreModel(String name, Number score, String friendType)
        {
            mName = name;
            mScore = score;
            mFriendType = friendType;
        }

        protected Number getScore()
        {
            return mScore;
        }

        protected String getFriendClassification()
        {
            return mFriendType;
        }

        @Override
        public int compareTo(FriendScoreModel otherElement)
        {
            // Compares by double value, so integer and floating scores mix correctly; the result
            // is an ascending order.
            return getScore().doubleValue() == otherElement.getScore().doubleValue() ? 0 : (getScore().doubleValue() < otherElement.getScore().doubleValue()) ? -1 : 1;
        }
    }

}
