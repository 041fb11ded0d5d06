/*
 * Holds setup data from the server as plain public fields plus a private map of runtime values.
 * Nested classes mirror the nested data for initial model lists, locale data and notification
 * settings. Helpers read recommendation lists out of the values map, and getFlattenedValuesMap
 * builds a flattened copy of it once, after which replaceValueInValuesMap can override entries in
 * that copy.
 */
package com.meldelix.draw2.model;

import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.model.daily.DSDailyDrawVO;
import com.meldelix.draw2.model.daily.DSDailyGuessVO;
import com.meldelix.draw2.model.daily.DSQueuedGuessVO;
import com.meldelix.draw2.model.guess.DSGuessChallengeItemVO;
import com.meldelix.draw2.model.quest.SMQuestVO;
import com.meldelix.draw2.model.shop.SMShopCategoryVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMShopTypeVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.FeedService;
import com.meldelix.draw2.net.TurnService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Setup data received from the server: runtime values plus initial model,
 * notification, daily, quest and shop data.
 */
public class SMSetupModel {

    public static class InitialLocaleModelData {
        public TurnService.GamesListResponse matchList;
    }


    public static class InitialModelData {

        public static class UserCacheData {
            public List<SMUserVO> items;
        }

        public UserCacheData userCache;
        public TurnService.GamesListResponse matchList;
        public FeedService.FeedResponse feed;
    }

    public static class NotificationSettings {

        /**
         * Non-static inner classes, so each instance belongs to an enclosing NotificationSettings.
         */
        public class GlobalSettings
        {
            /**
             * Boxed fields stay null unless set, so an absent setting can be told apart from zero.
             */
            public Integer perDay;
            public Integer offHourFrom;
            public Integer offHourTo;
        }

        public class LocalSettings
        {
            public List<Integer> seconds;
            public List<String> dates;
            public Integer maximum;
            public Boolean enabled;
            public Boolean overridePerDay;
        }

        public class ClientRemoteSettings
        {
            public String messageType;
            public Integer maximum;
            public Integer days;
            public Integer warningHours;
            public Boolean enabled;
            public Boolean overridePerDay;
        }


        public GlobalSettings global;
        public LocalSettings newWords;
        public LocalSettings dailyDraw;
        public LocalSettings dailyGuess;
        public LocalSettings autoNudge;
        public LocalSettings reactivation;
        public LocalSettings expiration;
        public ClientRemoteSettings socialTurn;
        public ClientRemoteSettings lapser;
        public ClientRemoteSettings install;
    }

    // Player
    private Map<String, Object> values;
    /**
     * Null until getFlattenedValuesMap first runs; it is never rebuilt after that.
     */
    private Map<String, Object> mFlattenedValues = null;

    public List<SMQuestVO> questList = null;

    public Map<String, Object> drawingTools = null;

    public Map<String, Object> experiments;

    public InitialModelData initialModelData;
    public InitialLocaleModelData initialLocaleModelData;

    public NotificationSettings notifications;
    public List<DSDailyDrawVO> dailyDraw;
    public List<DSDailyGuessVO> dailyGuess;
    public List<DSQueuedGuessVO> queuedGuess;
    public List<DSGuessChallengeItemVO> levelOneGuessChallenge;
    public List<DSGuessChallengeItemVO> levelTwoGuessChallenge;

    public List<SMShopTypeVO> shopTypes;
    public List<SMShopProductVO> shopProducts;
    public List<SMShopCategoryVO> shopCategories;

    public List<String> getRecommendedFollowsFromRuntimeSetup() {
        return getRecommendedListFromRuntimeSetup("follows");
    }

    public List<String> getRecommendedAutoFollowsFromRuntimeSetup() {
        return getRecommendedListFromRuntimeSetup("autofollows");
    }

    public Map<String, String> getAboutURLs() {
        // Unchecked cast of the "aboutUrls" entry; gives null when that key is absent.
        return (Map<String, String>) values.get("aboutUrls");
    }


    /**
     * Walks values["recommended"][key] and yields a new empty list when any level is missing, so
     * callers never get null. E.g. with recommended = {"follows": ["a","b"]}, key "follows"
     * returns ["a","b"], while "autofollows" returns an empty list.
     */
    private List<String> getRecommendedListFromRuntimeSetup(String key) {
        List<String> recommendedFollows = null;
        if (values != null) {
            @SuppressWarnings("unchecked")
            Map<String,Object> recommended = (Map<String,Object>) values.get("recommended");
            if (recommended != null) {
                @SuppressWarnings("unchecked")
                List<String> strings = (List<String>) recommended.get(key);
                if (strings != null) {
                    recommendedFollows = strings;
                }
            }
        }
        if (recommendedFollows == null) {
            recommendedFollows = new ArrayList<String>();
        }
        return recommendedFollows;
    }

    /**
     * Lazily flattens the runtime values into dot-separated keys and resets the migration values.
     */
    public Map<String, Object> getFlattenedValuesMap() {
        if (mFlattenedValues == null) {
            // Must be assigned before the replacements below, since replaceValueInValuesMap stores
            // nothing while mFlattenedValues is null.
            mFlattenedValues = getFlattenedMap(values, ".");
            // Both migration keys are set to "-1" whether or not the server sent them, because
            // keys starting with "migration" skip the containsKey check.
            replaceValueInValuesMap("migration.testNumber", "-1");
            replaceValueInValuesMap("migration.incentiveType", "-1");
        }
        return mFlattenedValues;
    }

    /**
     * Replaces an existing flattened value; keys starting with "migration" are always written.
     * @return true if the value was stored
     */
    public boolean replaceValueInValuesMap(String key, Object value) {
        boolean replaced;
        // Other keys are replaced only if already present, e.g. "foo.bar" is ignored unless the
        // flattened map has it; nothing is stored before the map is built.
        if (mFlattenedValues != null && (mFlattenedValues.containsKey(key) || key.startsWith("migration"))) {
            mFlattenedValues.put(key, value);
            replaced = true;
        } else {
            replaced = false;
        }
        return replaced;
    }

    private Map<String, Object> getFlattenedMap(Map<String, Object> map, String separator) {
        return MapUtils.flatten(map, separator);
    }
}
