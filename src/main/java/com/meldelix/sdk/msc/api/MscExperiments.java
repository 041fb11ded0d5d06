/*
 * Builds, sends and parses the experiments-for-user request. The shorter overloads fill in
 * defaults (no session, then a fixed name array) and pass through to the four-argument method.
 * That method builds the request JSON and executes it. On success, parseMscExperimentResponse
 * turns the JSON reply into a list of experiment/variant pairs before it reaches the caller's
 * listener.
 */
package com.meldelix.sdk.msc.api;

import android.util.Log;

import com.meldelix.sdk.msc.api.services.UserService;
import com.meldelix.sdk.msc.api.services.Meldelix;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MscExperiments extends UserService {
  private static final String LOG_TAG = MscExperiments.class.getSimpleName();
  
  private static final String DEFAULT_EXPERIMENT_VERSION = "2";
  
  private static final String METHOD_GET_EXPERIMENTS = "msc.getExperimentsForUser";

  private static final String PARAM_APPLICATION_ID = "appId";
  private static final String PARAM_CLIENTID = "clientId";
  private static final String PARAM_EXPERIMENT_VERSION = "version";
  private static final String PARAM_EXPERIMENT_NAMES = "experimentNames";
  
  public static MscApiCall getExperimentsForUser(String applicationId, MscResponseListener<List<MscExperiment>> listener) {
    return getExperimentsForUser(applicationId, null, listener);
  }
  
  public static MscApiCall getExperimentsForUser(String applicationId, MscSession session, MscResponseListener<List<MscExperiment>> listener) {
    // The null experiment names are replaced by the default array in the next overload.
    return getExperimentsForUser(applicationId, null, session, listener);
    
  }

  public static MscApiCall getExperimentsForUser(String applicationId, String[] experiments, MscSession session, final MscResponseListener<List<MscExperiment>> listener) {
    // Only a null array triggers the default; an empty array is passed on as given.
    if ( experiments == null ) {
      experiments = ZAuthConstants.ZAUTH_EXPERIMENT_ARRAY;
    }
    MscApiCall apiCall = constructGetExperimentsForUser(applicationId, experiments, session, listener);
    // A null call means the request JSON could not be assembled, so nothing is sent, the listener
    // is never invoked and null is returned to the caller.
    if ( apiCall != null ) {
      apiCall.execute(new MscResponseListener<JSONObject>() {

        public void onSuccess(MscTaskResult<JSONObject> result) {
          // A null result is reported as a no-response error instead of being parsed.
          if ( result != null ) {
            MscTaskResult<List<MscExperiment>> experimentResult = parseMscExperimentResponse(result);
            listener.onSuccess(experimentResult);
          }
          else {
            final MscMeldelixError error = MSCUtils.getNoResponseMeldelixError(METHOD_GET_EXPERIMENTS);
            listener.onError(error);
          }
        }

        public void onError(MscMeldelixError error) {
          listener.onError(error);
        }
      });
    }
    return apiCall;

  }
  
  /**
   * Parse a "msc.getExperimentsForUser" API response into a list of MscExperiment objects
   * @param result  The MscTaskResult response
   * @return  The list of experiments returned by the API
   */
  static MscTaskResult<List<MscExperiment>> parseMscExperimentResponse(MscTaskResult<JSONObject> result) {

    MscMeldelixError error = null;

    final List<MscExperiment> experimentList = new ArrayList<MscExperiment>();
    if ( result != null ) {
      try {
        JSONObject data = MscResponseParser.verifyResult(result, LOG_TAG, METHOD_GET_EXPERIMENTS);
        // The data object is read only when the task result carries no error; otherwise the list
        // stays empty.
        if ( result.getError() == null ) {
          data = data.getJSONObject("data");
          if ( result != null ) {
            // The data object maps each experiment name to its variant string, so {"a":"b"} yields
            // one MscExperiment with name a and variant b, in the order keys() returns them.
            Iterator<String> iterator = data.keys();
            while(iterator.hasNext()) {
              String experimentName = iterator.next();
              String variant = data.getString(experimentName);
              experimentList.add(new MscExperiment(experimentName, variant));
            }
          }
        }
        // The original error is passed along, so an API failure reaches the caller as an empty
        // list plus that error.
        error = result.getError(); 
      }
      catch (JSONException e) {
        // json exception, push the error up
        error = new MscMeldelixError(MscMeldelixError.Domain.PLUGIN, 0, "JSON exception iterating response for " + METHOD_GET_EXPERIMENTS + ": " + e.toString());
        Meldelix.log(Log.ERROR, LOG_TAG, error.getMessage());
      }
    }

    // A list is returned even on error; after a JSON exception it holds whichever experiments were
    // parsed before the failure.
    return new MscTaskResult<List<MscExperiment>>(experimentList, error);    
  }

  /**
   * Construct a local 'msc.getExperimentsForUser' request.  
   * @param applicationId       The application to get experiments for
   * @param experimentNames    The names of all experiments for the API request
   * @param mSession     The session to use
   * @param listener      The listener to deliver responses to
   * @return    The request object created
   */
  private static MscApiCall constructGetExperimentsForUser(String applicationId, String[] experimentNames, final MscSession mSession, final MscResponseListener<List<MscExperiment>> listener) {

    // The names are joined with commas inside brackets and reparsed as a JSON array; if parsing
    // fails, experimentJson stays null.
    String experimentNamesJson = "[" + StringUtils.join(experimentNames, ",") + "]";

    JSONObject request = null;
    JSONArray experimentJson = null;
    try {
      experimentJson = new JSONArray(experimentNamesJson);
    }
    catch (JSONException e) {
      // Do nothing.  if no experiments are specified, we will call the experiment endpoint specifying an empty list
    }
    
    MscApiCall accountApiCall = null;
    try {   
      request = new JSONObject();
      // The client id comes from the application singleton, and the version is always
      // DEFAULT_EXPERIMENT_VERSION.
      request.put(PARAM_CLIENTID, MscMeldelixApplication.INSTANCE.getClientId());
      request.put(PARAM_EXPERIMENT_VERSION, DEFAULT_EXPERIMENT_VERSION);
      request.put(PARAM_APPLICATION_ID, applicationId);
      // With org.json, putting a null value removes the key, so an unparsable name list leaves
      // experimentNames out of the request.
      request.put(PARAM_EXPERIMENT_NAMES, experimentJson);
      // The session may be null when the caller used the two-argument overload.
      accountApiCall = new MscApiCall(METHOD_GET_EXPERIMENTS, request, mSession);
    }
    catch (JSONException e) {
      Meldelix.log(Log.ERROR, LOG_TAG, "JSON exception assembling '" + METHOD_GET_EXPERIMENTS + "' call: " + e.toString());
      accountApiCall = null;
    }

    return accountApiCall;
  }
}
