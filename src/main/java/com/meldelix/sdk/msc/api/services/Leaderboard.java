package com.meldelix.sdk.msc.api.services;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.api.MscApiCall;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscResponseParser;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.services.LeaderboardConfig.PeriodUnits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to set match's leaderboard scores and to query for leaderboard metadata and current rankings.
 *
 */
public class Leaderboard extends UserService {

   // Private members
   private static final String LOG_TAG = "Leaderboard";

   /**
    * Not referenced by any method in this class; call names are spelled out in full in the METHOD_
    * constants below.
    */
   private static final String PLUGIN_NAME = "leaderboard";

   // Method names
   private static final String METHOD_SET_SCORE = "leaderboard.setScore";
   /**
    * Also passed to the parser and used in log text, so an error for this call can be traced to
    * its name.
    */
   private static final String METHOD_GET_CONFIG = "leaderboard.getConfig";
   private static final String METHOD_GET_LIST = "leaderboard.getList";

   // Field names
   private static final String LEADERBOARD_NAME = "name";
   /**
    * Key for the score in the setScore payload; the name goes under LEADERBOARD_NAME alongside it.
    */
   private static final String VALUE_NAME = "value";

   // Constructor must be private
   private Leaderboard() {
   }

   /**
    * Sets a score on the given leaderboard. The score should be a positive value. How score values are used is specific
    * to each leaderboard period type and sort value.
    * <p>
    * This is the blocking operation, if operation succeeds, call returns 'true' else 'false'.
    */
   public static MscTaskResult<Boolean> setScore(String leaderName, int score) {

      // First, construct the call
      MscApiCall call = constructSetScore(leaderName, score);

      // and synchronously execute it
      BooleanResponseParser parser = new BooleanResponseParser(false);

      // return results
      return parser.getResult(LOG_TAG, METHOD_SET_SCORE, call.execute());

   }

   /**
    * Sets a score on the given leaderboard. The score should be a positive value. How score values are used is specific
    * to each leaderboard period type and sort value.
    * <p>
    * This is the non-blocking operation, the result will be returned on the listener.
    */
   public static MscApiCall setScore(String leaderName, int score, final MscResponseListener<Boolean> listener) {

      // First, construct the call
      MscApiCall call = constructSetScore(leaderName, score);

      // Then tell it to execute with the given listener
      call.execute(new MscResponseListener<JSONObject>() {

         @Override
         public void onSuccess(MscTaskResult<JSONObject> response) {
            // A fresh parser per response keeps concurrent callbacks from sharing parser state;
            // false is passed as its default value.
            BooleanResponseParser parser = new BooleanResponseParser(false);

            MscTaskResult<Boolean> result = parser.getResult(LOG_TAG, METHOD_SET_SCORE, response);

            // The server can answer successfully while the parser reports an error, so the
            // parser's result decides which listener method runs.
            if (result.getError() == null) {
               listener.onSuccess(result);
            } else {
               listener.onError(result.getError());
            }
         }

         @Override
         public void onError(MscMeldelixError error) {
            // Transport-level errors reach the caller unchanged, without going through the parser.
            listener.onError(error);
         }

      });

      // Returned so the caller can hold on to the in-flight call.
      return call;
   }

   /**
    * Retrieves configuration metadata for the given leaderboards from the server. A null name requests all
    * leaderboards. This is the blocking operation
    */
   public static MscTaskResult<Map<String, LeaderboardConfig>> getConfig(String leaderboardName) {

      // construct the call
      MscApiCall call = constructGetConfig(leaderboardName);

      // and synchronously execute it
      ConfigParser parser = new ConfigParser();

      // The ConfigParser is built with an empty map as its default, which is likely what comes
      // back when parsing yields nothing.
      return parser.getResult(LOG_TAG, METHOD_GET_CONFIG, call.execute());
   }

   /**
    * Retrieves configuration metadata for the given leaderboards from the server. A null name requests all
    * leaderboards. This is the non-blocking operation. Results will be returned on the listener.
    */
   public static MscApiCall getConfig(String leaderboardName,
            final MscResponseListener<Map<String, LeaderboardConfig>> listener) {

      // construct the call
      MscApiCall call = constructGetConfig(leaderboardName);

      // and asynchronously execute it
      call.execute(new MscResponseListener<JSONObject>() {

         @Override
         public void onSuccess(MscTaskResult<JSONObject> result) {
            ConfigParser parser = new ConfigParser();
            // Same split as in setScore: a parse error goes to onError even though the request
            // itself succeeded.
            MscTaskResult<Map<String, LeaderboardConfig>> parsed_result = parser.getResult(LOG_TAG, METHOD_GET_CONFIG,
                     result);

            if (parsed_result.getError() == null) {
               listener.onSuccess(parsed_result);
            } else {
               listener.onError(parsed_result.getError());
            }
         }

         @Override
         public void onError(MscMeldelixError error) {
            listener.onError(error);
         }
      });

      return call;
   }

   /**
    * Queries leaderboard score snapshots by leaderboard, time period, friend list, first place in range and range size.
    * This is a blocking operation.
    */
   public static MscTaskResult<List<LeaderboardEntry>> getList(Filter filter) {

      // filter must not be null; its getFilter() JSON is sent as the request parameters.
      MscApiCall call = createApiCall(METHOD_GET_LIST, filter.getFilter());

      // execute
      ListParser parser = new ListParser();

      return parser.getResult(LOG_TAG, METHOD_GET_LIST, call.execute());
   }

   /**
    * Queries leaderboard score snapshots by leaderboard, time period, friend list, first place in range and range size.
    * This is the non-blocking operation. Results will be returned on the listener.
    */
   public static MscApiCall getList(Filter filter, final MscResponseListener<List<LeaderboardEntry>> listener) {

      // Same parameter source as the blocking getList, so both paths send identical requests for
      // the same filter.
      MscApiCall call = createApiCall(METHOD_GET_LIST, filter.getFilter());

      // execute
      call.execute(new MscResponseListener<JSONObject>() {

         @Override
         public void onSuccess(MscTaskResult<JSONObject> response) {
            ListParser parser = new ListParser();

            MscTaskResult<List<LeaderboardEntry>> result = parser.getResult(LOG_TAG, METHOD_GET_LIST, response);

            if (result.getError() == null) {
               // Only a result with no error counts as success; otherwise the parser's error goes
               // to onError.
               listener.onSuccess(result);
            } else {
               listener.onError(result.getError());
            }
         }

         @Override
         public void onError(MscMeldelixError error) {
            listener.onError(error);
         }

      });

      return call;
   }

   /**
    * A null name leaves the "name" key out entirely, which asks the server for every leaderboard
    * instead of one.
    */
   private static MscApiCall constructGetConfig(String leaderboardName) {

      JSONObject params = new JSONObject();

      try {
         // leaderboard name is optional param
         if (leaderboardName != null) {
            params.put(LEADERBOARD_NAME, leaderboardName);
         }
      } catch (JSONException e) {
         // On a JSON failure the call is still built, using whatever parameters were added before
         // the exception.
         Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_CONFIG + "' call: " + e.toString());
      }

      return createApiCall(METHOD_GET_CONFIG, params);
   }

   private static MscApiCall createApiCall(String method, JSONObject params) {

      // false is passed here, while the PlayerId builders call getUserSession() with no argument.
      MscSession session = getUserSession(false);

      return new MscApiCall(method, params, session);
   }

   /******************************
    * Private inner methods.
    *****************************/

   private static MscApiCall constructSetScore(String name, int score) {
      // Checked before any JSON is built, so an empty name throws to the caller instead of being
      // sent.
      if (TextUtils.isEmpty(name)) {
         throw new IllegalArgumentException("Supplied leaderboard name cannot be 'null'/empty");
      }

      JSONObject params = new JSONObject();

      try {
         params.put(LEADERBOARD_NAME, name);
         // The score is sent as given; a negative or zero score is not rejected here.
         params.put(VALUE_NAME, score);
      } catch (JSONException e) {
         Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_SET_SCORE + "' call: " + e.toString());
      }

      return createApiCall(METHOD_SET_SCORE, params);
   }

   /**
    * Creates LeaderboardConfig object filled with values from 'leaderboardObject' JSON object.
    * 
    * @param leaderboardObject
    * @return new object
    * @throws JSONException
    */
   static LeaderboardConfig assembleConfig(JSONObject leaderboardObject) throws JSONException {

      // populate config object
      boolean isSortedDescending = (leaderboardObject.getString("sort").toLowerCase()
               .equalsIgnoreCase("descending") ? true : false);
      // Upper-casing lets the server send "days" or "Days"; a value outside DAYS, WEEKS, MONTHS,
      // INFINITE throws IllegalArgumentException, not JSONException.
      PeriodUnits units = PeriodUnits.valueOf(leaderboardObject.getString("periodUnits").toUpperCase(Locale.ROOT));
      // The period, periodCount and periodStart keys are all required; a missing one throws
      // JSONException and stops parsing of the whole response.
      int pUnitSize = leaderboardObject.getInt("period");
      int pCount = leaderboardObject.getInt("periodCount");
      long pStart = leaderboardObject.getLong("periodStart");

      // create and return config object
      return new LeaderboardConfig(isSortedDescending, units, pUnitSize, pCount, pStart);
   }

   /**
    * Parses JSON having leaderboard metadata details.
    */
   static class ConfigParser extends MscResponseParser<Map<String, LeaderboardConfig>> {

      protected ConfigParser() {
         // An empty map is the default passed to the base parser.
         super(new HashMap<String, LeaderboardConfig>());

         // nothing else to do here
      }

      /**
       * Each key under "data" is a leaderboard name and its value holds that leaderboard's
       * settings; an empty "data" object gives an empty map.
       */
      @Override
      protected Map<String, LeaderboardConfig> parse(JSONObject response) throws JSONException {

         // create return object
         Map<String, LeaderboardConfig> config = new HashMap<String, LeaderboardConfig>();

         // get data object (this holds keys which correspond to leaderboard names)
         JSONObject data = response.getJSONObject("data");

         // get list of leaderboards
         JSONArray leaderboardNames = data.names();

         // If there is one or more, get them
         if (leaderboardNames != null) {

            // loop on all available leaderboard names
            for (int i = 0; i < leaderboardNames.length(); ++i) {

               // get leaderboard name
               String leaderboardName = (String) leaderboardNames.get(i);

               // now get the sub-object filled with leaderboard details
               JSONObject leaderboardObject = data.getJSONObject(leaderboardName);

               // get info as leaderboard config object
               LeaderboardConfig leaderboard = Leaderboard.assembleConfig(leaderboardObject);

               // add to map using leaderboard name
               config.put(leaderboardName, leaderboard);
            }

         }

         // Keys come from the server's data object, so a single-name request returns a one-entry
         // map.
         return config;
      }
   }

   /**
    * Parses JSON having leaderboard rankings.
    */
   static class ListParser extends MscResponseParser<List<LeaderboardEntry>> {

      protected ListParser() {
         // An empty list is the default passed to the base parser.
         super(new ArrayList<LeaderboardEntry>());

         // nothing else to do here
      }

      /**
       * "data" must be an array; an object or a missing key throws JSONException.
       */
      @Override
      protected List<LeaderboardEntry> parse(JSONObject response) throws JSONException {
         // create list object
         ArrayList<LeaderboardEntry> list = new ArrayList<LeaderboardEntry>();

         // get data array (this holds one object per leaderboard entry)
         JSONArray data = response.getJSONArray("data");

         // If there is one or more, get them
         for (int i = 0; i < data.length(); ++i) {
            // The cast fails with ClassCastException, not JSONException, if an element is not an
            // object.
            JSONObject entryObject = (JSONObject) data.get(i);

            // get leaderboard entry
            String zId = entryObject.getString("zid");
            // value and ts are read as long even though setScore sends an int score.
            long value = entryObject.getLong("value");
            long ts = entryObject.getLong("ts");

            // create new entry
            LeaderboardEntry entry = new LeaderboardEntry(zId, value, ts);

            // add to list
            list.add(entry);
         }

         return list;
      }
   }
}
