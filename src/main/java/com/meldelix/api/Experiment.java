package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.util.ClientIdUtil;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Experiment manager. It has to be initialized with one of the init methods before its calls reach the
 * server; until then every call answers its handler with a default value.
 */
public enum Experiment
{
    INSTANCE;

    private static final String LOG_TAG = "Experiment";

    private static final String EXPERIMENT_EXISTS = "Experiment.exists";

    private static final String EXPERIMENT_GETMETA = "Experiment.getMetadata";

    private static final String EXPERIMENT_GETDATE = "Experiment.getDate";

    private static final String EXPERIMENT_GETMULTI = "Experiment.getMulti";

    private static final String EXPERIMENT_LOGGOAL = "Experiment.logGoal";

    private static final String EXPERIMENT_LOGANDGET = "Experiment.logAndGet";

    private static final String EXPERIMENT_GET = "Experiment.get";

    private ExperimentDapiClient mClient;

    private String mClientId;

    private boolean mIsInitialized = false;

    /**
     * Initializes the Experiment manager to be able to communicate with the server. The manager shall be
     * initialized before it can be used.
     *
     * @param ctx   application context
     * @param snidString SNID for users
     */
    public void init(Context ctx, SNID snidString)
    {
        // A null context leaves the manager uninitialized, and every later call answers its
        // handler with a default value.
        if (ctx != null) {
            // The client is created once and reused. Later init calls only switch it between
            // legacy and non-legacy mode and update its credentials.
            if (mClient == null) {
                mClient = new ExperimentDapiClient(ctx.getApplicationContext(), snidString);
            } else {
                mClient.setSocialNetworkId(snidString);
                // Reinitializing through this overload turns legacy mode off but keeps any legacy
                // zid, which getZid still prefers over the session zid.
                mClient.setIsLegacy(false);
            }

            // mClientId is only set here. After the deprecated init alone it stays null, and every
            // model is sent with a null clientId.
            mClientId = ClientIdUtil.getClientId(ctx);
            mIsInitialized = true;
        } else {
            Log.e(LOG_TAG, "Cannot init experiment manager, context is null");
        }
    }

    /**
     * Initializes the Experiment manager to be able to communicate with the server. The manager shall be
     * initialized before it can be used.
     *
     * @param ctx   application context
     * @param appId application id
     * @param snid SNID for users
     * @param apiKey zid of the user
     * @param appSecret appSecret
     */
    @Deprecated
    public void init(Context ctx, String appId, SNID snid, String apiKey, String appSecret)
    {
        if (ctx != null) {
            if (mClient == null) {
                mClient = new ExperimentDapiClient(ctx.getApplicationContext(),
                        appId, snid, apiKey, appSecret);
            } else {
                // The user id and session token are cleared, and app-secret authentication is
                // forced on, to match what the legacy constructor sets up.
                mClient.setLegacyElements(appId, snid, apiKey, appSecret, null, null);
                mClient.setIsLegacy(true);
                mClient.setIsLegacyAppAuth(true);
            }
            mIsInitialized = true;
        } else {
            Log.e(LOG_TAG, "Cannot init experiment manager, context is null");
        }
    }

    private void get(String fname, String expName, int version,
            final Map<String, String> opts, ExperimentHandler<Integer> listener)
    {
        if (mIsInitialized) {
            // The zid comes from the client at call time: the legacy zid if one was set, otherwise
            // the current user session's zid, and otherwise null. A "zid" entry in opts replaces
            // it on the next line.
            final ExperimentModel model = new ExperimentModel(mClientId, mClient.getZid(), expName);
            model.optionalArgsFromMap(opts);
            // Versions of zero or below leave experimentVer unset, so the server receives no
            // version at all rather than "0".
            if (version > 0) {
                model.setExperimentVersion(String.valueOf(version));
            }

            mClient.call(fname, model.toJSON(), new ExperimentsResponseListener<Integer>(listener)
            {
                @Override
                protected Integer defaultVal()
                {
                    return 0;
                }

                @Override
                protected Integer parse(DAPIResponse response)
                {
                    try {
                        // A malformed value yields 0, which is also what callers get when
                        // uninitialized or on an error, so 0 cannot tell "variant 0" apart from a
                        // failure.
                        return response.getDataInt();
                    } catch (JSONException e) {
                        return defaultVal();
                    }
                }
            });
        } else {
            // When uninitialized, the handler is called synchronously on the caller's thread, not
            // from a network callback.
            listener.onResponse(0);
        }
    }

    private void getString(String fname, String expName, DateType dateType,
            final Map<String, String> opts, ExperimentHandler<String> listener)
    {
        if (mIsInitialized) {
            final ExpModelBase model;
            if (dateType != null) {
                // This constructor calls dateType.toString(), so it must only be used with a
                // non-null dateType; a null one falls back to the name-only model, which sends no
                // "type".
                model = new ExperimentModel(mClientId, expName, dateType);
            } else {
                model = new ExperimentModel(mClientId, expName);
            }
            model.optionalArgsFromMap(opts);

            mClient.call(fname, model.toJSON(), new ExperimentsResponseListener<String>(listener)
            {
                @Override
                protected String defaultVal()
                {
                    return null;
                }

                @Override
                protected String parse(DAPIResponse response)
                {
                    // parse only runs after onSuccess has checked that getData() is non-null, so
                    // rawResp is never null here.
                    final String rawResp = response.getData();
                    // Strips every '[', ']', '"' and ',' from the raw data, so a one-element JSON
                    // array such as ["2020-01-01"] becomes 2020-01-01. Several elements are joined
                    // with no separator, and any of these characters inside a value are lost as
                    // well.
                    final String uglyFormattedResp = rawResp.replaceAll("[\\[\",\"\\]]", "");
                    return uglyFormattedResp;
                }
            });
        } else {
            listener.onResponse(null);
        }
    }

    /**
     * Retrieves the status for a specific experiment
     *
     * @param experimentName  The name of the experiment.
     * @param handler handler for the response
     */
    public void exists(String experimentName, ExperimentHandler<Boolean> handler)
    {
        exists(experimentName, null, handler);
    }

    /**
     * Retrieves the status for a specific experiment
     *
     * @param experimentName The name of the experiment.
     * @param opts Optional parameters
     * @param handler handler for the response
     */
    public void exists(String experimentName, final Map<String, String> opts,
            ExperimentHandler<Boolean> handler)
    {
        if (mIsInitialized) {
            final ExperimentModel model = new ExperimentModel(mClientId, mClient.getZid(), experimentName);
            model.optionalArgsFromMap(opts);
            mClient.call(EXPERIMENT_EXISTS, model.toJSON(), new BoolExpResponseListener(handler));
        } else {
            handler.onResponse(false);
        }
    }

    /**
     * Returns the metadata associated to an experiment's variant.
     *
     * @param experimentName Experiment's name
     * @param listener       callback
     */
    public void getMetaData(String experimentName, ExperimentHandler<String> listener)
    {
        getMetaData(experimentName, null, listener);
    }

    /**
     * Returns the metadata associated to an experiment's variant.
     *
     * @param experimentName Experiment's name
     * @param opts Optional parameters
     * @param listener       callback
     */
    public void getMetaData(String experimentName, final Map<String, String> opts,
            ExperimentHandler<String> listener)
    {
        getString(EXPERIMENT_GETMETA, experimentName, null, opts, listener);
    }

    /**
     * Returns a date associated to an experiment's variant.
     *
     * @param experimentName Experiment's name
     * @param dateType       one of the supported types
     * @param listener       callback
     */
    public void getDate(String experimentName, DateType dateType,
            ExperimentHandler<String> listener)
    {
        getDate(experimentName, dateType, null, listener);
    }

    /**
     * Returns a date associated to an experiment's variant.
     *
     * @param experimentName Experiment's name
     * @param dateType       one of the supported types
     * @param opts Optional parameters
     * @param listener       callback
     */
    public void getDate(String experimentName, DateType dateType, final Map<String, String> opts,
            ExperimentHandler<String> listener)
    {
        getString(EXPERIMENT_GETDATE, experimentName, dateType, opts, listener);
    }

    /**
     * Returns a date associated to an experiment's variant.
     *
     * @param experimentName Experiment's name
     * @param dateType       one of the supported types
     * @param listener       callback
     */
    public void getDate(String experimentName, String dateType,
            ExperimentHandler<String> listener)
    {
        getDate(experimentName, dateType, null, listener);
    }

    /**
     * Returns a date associated to an experiment's variant.
     *
     * @param experimentName Experiment's name
     * @param dateType       one of the supported types
     * @param opts Optional parameters
     * @param listener       callback
     */
    public void getDate(String experimentName, String dateType, final Map<String, String> opts,
            ExperimentHandler<String> listener)
    {
        DateType dt = null;

        // A string that is not "0", "1" or "2" leaves dt null, and the request is then sent
        // without a date type. A null dateType string throws NullPointerException here.
        if (dateType.equalsIgnoreCase("0")) {
            dt = DateType.TARGET;
        } else if (dateType.equalsIgnoreCase("1")) {
            dt = DateType.START;
        } else if (dateType.equalsIgnoreCase("2")) {
            dt = DateType.LAST_CHANGE;
        }
        getDate(experimentName, dt, opts, listener);
    }

    /**
     * Records a goal event associated to a game experiment for a user.
     *
     * @param experimentName Experiment's name
     * @param goalName       Goal name
     * @param goalValue      Goal value
     * @param listener       callback
     */
    public void logGoal(String experimentName, String goalName, String goalValue,
            ExperimentHandler<Boolean> listener)
    {
        logGoal(experimentName, goalName, goalValue, null, listener);
    }

    /**
     * Records a goal event associated to a game experiment for a user.
     *
     * @param experimentName Experiment's name
     * @param goalName       Goal name
     * @param goalValue      Goal value
     * @param opts Optional parameters
     * @param listener       callback
     */
    public void logGoal(String experimentName, String goalName, String goalValue,
            final Map<String, String> opts, ExperimentHandler<Boolean> listener)
    {
        if (mIsInitialized) {
            final ExperimentModel model = new ExperimentModel(mClientId, mClient.getZid(), experimentName,
                    goalName, goalValue);
            model.optionalArgsFromMap(opts);
            mClient.call(EXPERIMENT_LOGGOAL, model.toJSON(), new BoolExpResponseListener(listener));
        } else {
            listener.onResponse(false);
        }
    }

    /**
     * Records an experiment & returns back the variant associated with the experiment
     *
     * @param experimentName Experiment name
     * @param version        version of the experiment
     * @param listener       callback
     */
    public void logAndGet(String experimentName, int version,
            ExperimentHandler<Integer> listener)
    {
        logAndGet(experimentName, version, null, listener);
    }

    public void logAndGet(String experimentName, int version, final Map<String, String> opts,
            ExperimentHandler<Integer> listener)
    {
        get(EXPERIMENT_LOGANDGET, experimentName, version, opts, listener);
    }

    /**
     * Returns the variant associated with an experiment
     *
     * @param experimentName Experiment name
     * @param version        version of the experiment
     * @param listener       callback
     */
    public void get(String experimentName, int version, ExperimentHandler<Integer> listener)
    {
        get(experimentName, version, null, listener);
    }

    /**
     * Returns the variant associated with an experiment
     *
     * @param experimentName Experiment name
     * @param version        version of the experiment
     * @param opts           Optional parameters
     * @param listener       callback
     */
    public void get(String experimentName, int version, final Map<String, String> opts,
            ExperimentHandler<Integer> listener)
    {
        get(EXPERIMENT_GET, experimentName, version, opts, listener);
    }

    /**
     * Returns the variants of several experiments
     *
     * @param model    MultiExpModel listing the experiments
     * @param listener callback for the response
     */
    public void getMulti(MultiExpModel model, ExperimentHandler<Map<String, Integer>> listener)
    {
        if (mIsInitialized) {
            mClient.call(EXPERIMENT_GETMULTI, model.toJSON(),
                    new ExperimentsResponseListener<Map<String, Integer>>(listener)
                    {
                        @Override
                        protected Map<String, Integer> defaultVal()
                        {
                            return Collections.emptyMap();
                        }

                        @Override
                        protected Map<String, Integer> parse(DAPIResponse response)
                        {
                            try {
                                final Map<String, Integer> m = new HashMap<String, Integer>();

                                JSONObject jo = response.getDataJSONObject();
                                final Iterator<String> iter = jo.keys();
                                while (iter.hasNext()) {
                                    final String key = iter.next();
                                    // Each key of the data object maps to its integer variant. A
                                    // single non-integer value sends the whole result to the empty
                                    // default map, not a partial one.
                                    m.put(key, jo.getInt(key));
                                }
                                return m;
                            } catch (JSONException e) {
                                Log.w(LOG_TAG,
                                        "Error parsing response. Default value will be returned: ", e);
                                return defaultVal();
                            }
                        }
                    });
        } else {
            // getMulti answers null when uninitialized but an empty map on failure, so a handler
            // has to handle both.
            listener.onResponse(null);
        }
    }

    static final class BoolExpResponseListener extends ExperimentsResponseListener<Boolean>
    {
        BoolExpResponseListener(ExperimentHandler<Boolean> listener)
        {
            super(listener);
        }

        @Override
        protected Boolean defaultVal()
        {
            return Boolean.FALSE;
        }

        @Override
        protected Boolean parse(DAPIResponse response)
        {
            try {
                // A value that cannot be read as a boolean gives false, the same answer as an
                // error or an uninitialized manager.
                return response.getDataBoolean();
            } catch (JSONException e) {
                Log.w(LOG_TAG, "Error parsing response. Default value will be returned: ", e);
                return defaultVal();
            }
        }
    }

    public enum DateType
    {
        TARGET, START, LAST_CHANGE
    }

    public static class ExpModelBase {
        @SerializedName("clientId")
        private final String mClientId;

        @SerializedName("zid")
        private String mZid;

        @SerializedName("partitionId")
        private String mPartitionId;

        @SerializedName("overrideLookupAppId")
        private String mOverrideLookupAppId;

        @SerializedName("overrideAppId")
        private String mOverrideAppId;

        @SerializedName("overrideSnid")
        private String mOverrideSnid;

        public ExpModelBase(String clientId) {
            this(clientId, null);
        }

        public ExpModelBase(String clientId, String zid) {
            mClientId = clientId;
            mZid = zid;
        }

        /**
         * Returns the client id.
         *
         * @return client identifier.
         */
        public String getClientId() {
            return mClientId;
        }

        /**
         * Returns the zid.
         *
         * @return the zid.
         */
        public String getZid() {
            return mZid;
        }

        /**
         * Returns the AppId to override the current AppId.
         *
         * @return override appId.
         */
        public String getOverrideAppId() {
            return mOverrideAppId;
        }

        /**
         * Sets the AppId to override the current AppId.
         */
        public void setOverrideAppId(String overrideAppId) {
            mOverrideAppId = overrideAppId;
        }

        /**
         * Returns the snid to override the current snid.
         *
         * @return override snid.
         */
        public String getOverrideSnid() {
            return mOverrideSnid;
        }

        /**
         * Sets the snid to override the current snid.
         */
        public void setOverrideSnid(String overrideSnid) {
            mOverrideSnid = overrideSnid;
        }

        /**
         * Returns the AppId to override the current AppId for lookups.
         *
         * @return override lookupAppId.
         */
        public String getOverrideLookupAppId() {
            return mOverrideLookupAppId;
        }

        /**
         * Sets the AppId to override the current AppId for lookups.
         */
        public void setOverrideLookupAppId(String overrideLookupAppId) {
            mOverrideLookupAppId = overrideLookupAppId;
        }

        /**
         * Returns the partition Id.
         *
         * @return partition id.
         */
        public String getPartitionId() {
            return mPartitionId;
        }

        /**
         * Sets the partition Id.
         */
        public void setPartitionId(String partitionId) {
            mPartitionId = partitionId;
        }

        public void setZid(String zid) {
            mZid = zid;
        }

        /**
         * Any non-empty map resets the four partition and override fields; keys that are absent
         * become null. The zid is only replaced when the map holds a "zid" key.
         */
        public void optionalArgsFromMap(final Map<String, String> opt) {
            if (opt != null && !opt.isEmpty()) {
                if (opt.containsKey("zid")) {
                    setZid(opt.get("zid"));
                }
                setPartitionId(opt.get("partitionId"));
                setOverrideLookupAppId(opt.get("overrideLookupAppId"));
                setOverrideAppId(opt.get("overrideAppId"));
                setOverrideSnid(opt.get("overrideSnid"));
            }
        }

        protected String toJSON() {
            Gson gson = new Gson();
            String js = gson.toJson(this);
            return js;
        }
    }

    class ExperimentDapiClient extends DAPIClient
    {
        private String mLegacyAppId = null;

        private SNID mLegacySnId = null;

        private String mLegacyZid = null;

        private String mLegacyAppSecret = null;

        private String mLegacyUserId = null;

        private String mLegacySessionToken = null;

        private boolean mIsLegacyAppAuth;

        private boolean mIsLegacy;

        public ExperimentDapiClient(Context ctx, SNID snid)
        {
            super(ctx, snid);
            mIsLegacy = false;
        }

        public ExperimentDapiClient(Context ctx, String appId, SNID snid,
                String zid, String appSecret)
        {
            super(ctx, snid);
            mIsLegacy = true;
            mIsLegacyAppAuth = true;
            mLegacyAppId = appId;
            mLegacySnId = snid;
            mLegacyZid = zid;
            mLegacyAppSecret = appSecret;
        }

        public ExperimentDapiClient(Context ctx, String appId, SNID snid,
                String zid, String userId, String token)
        {
            super(ctx, snid);
            mIsLegacy = true;
            mIsLegacyAppAuth = false;
            mLegacyAppId = appId;
            mLegacySnId = snid;
            mLegacyZid = zid;
            mLegacyUserId = userId;
            mLegacySessionToken = token;
        }

        public void setLegacyElements(String appId, SNID snid, String zid, String appSecret,
                String userId, String token)
        {
            mLegacyAppId = appId;
            mLegacySnId = snid;
            mLegacyZid = zid;
            mLegacyAppSecret = appSecret;
            mLegacyUserId = userId;
            mLegacySessionToken = token;
        }

        public void setIsLegacy(boolean legacy)
        {
            mIsLegacy = legacy;
        }

        public void setIsLegacyAppAuth(boolean auth)
        {
            mIsLegacyAppAuth = auth;
        }

        @Override
        public void call(String fname, String reqBody, ResponseListener<DAPIResponse> callback)
        {
            // Legacy mode builds the request here with either app-secret or session-token
            // credentials and queues it directly, bypassing DAPIClient's own call path.
            if (mIsLegacy) {
                final DAPIRequest req;
                if (mIsLegacyAppAuth) {
                    req = new DAPIRequest(this.getUrl(), fname, reqBody, mLegacyAppId, mLegacySnId,
                            mLegacyAppSecret, callback);
                } else {
                    req = new DAPIRequest(this.getUrl(), fname, reqBody, mLegacyAppId, mLegacySnId,
                            mLegacySessionToken, mLegacyUserId, callback);
                }

                addRequestToQueue(req);
            } else {
                super.call(fname, reqBody, callback);
            }
        }

        public String getZid()
        {
            // Falls back to the user session only when no legacy zid is set; with no session
            // either, this returns null, since mLegacyZid is null on this branch.
            if (mLegacyZid == null) {
                final UserSession userSession = getUserSession();
                return userSession != null ? userSession.mZid : mLegacyZid;
            } else {
                return mLegacyZid;
            }
        }
    }

    /**
     * General interface to manage callbacks for response.
     *
     * @param <Response> type of the delivered value
     */
    public interface ExperimentHandler<Response>
    {
        /**
         * Called when a response is received
         * @param response the received value, or a default one on failure
         */
        void onResponse(Response response);
    }

    public static class ExperimentModel extends ExpModelBase {
        @SerializedName("experimentName")
        private final String mName;

        @SerializedName("experimentVer")
        private String mVersion;

        @SerializedName("goal")
        private String mGoal;

        @SerializedName("value")
        private String mValue;

        @SerializedName("type")
        private String mType;

        public ExperimentModel(String clientId, String zid, String experimentName) {
            super(clientId, zid);
            mName = experimentName;
        }

        public ExperimentModel(String clientId, String zid, String experimentName, String goal, String value) {
            this(clientId, zid, experimentName);
            mGoal = goal;
            mValue = value;
        }

        public ExperimentModel(String clientId, String experimentName) {
            this(clientId, null, experimentName);
        }

        public ExperimentModel(String clientId, String experimentName, DateType dateType) {
            this(clientId, null, experimentName);
            mType = dateType.toString();
        }

        public void setExperimentVersion(String experimentVersion) {
            mVersion = experimentVersion;
        }

        /**
         * Returns the experiment name.
         *
         * @return experiment name
         */
        public String getName() {
            return mName;
        }

        /**
         * Returns the experiment version.
         *
         * @return experiment version
         */
        public String getVersion() {
            return mVersion;
        }

        /**
         * Returns the goal name.
         */
        public String getGoal() {
            return mGoal;
        }

        /**
         * Returns the goal value.
         */
        public String getValue() {
            return mValue;
        }

         /**
         * Returns the type used to get the date.
         */
        public String getType() {
            return mType;
        }
    }

    abstract static class ExperimentsResponseListener<Response> implements ResponseListener<DAPIResponse>
    {
        private final ExperimentHandler<Response> mExpListener;

        ExperimentsResponseListener(ExperimentHandler<Response> listener)
        {
            mExpListener = listener;
        }

        protected abstract Response defaultVal();

        protected abstract Response parse(DAPIResponse response);

        /**
         * Exactly one handler call happens per request: the parsed value on a successful response
         * with data, and defaultVal() otherwise.
         */
        @Override
        public final void onSuccess(int statusCode, Header[] headers, DAPIResponse response)
        {
            final String fmt;
            // A successful response with null data is treated as a failure and reported through
            // the default value.
            if (response.isSuccess() && response.getData() != null) {
                // If the handler throws, the success log line below is skipped, because the
                // handler is called first.
                mExpListener.onResponse(parse(response));
                fmt = "Operation success: %s, %s";
                Log.i(LOG_TAG, String.format(fmt, statusCode, response.getData()));
            } else {
                mExpListener.onResponse(defaultVal());
                fmt = "DAPI failure or content empty - msg: %s, data: %s";
                Log.w(LOG_TAG, String.format(fmt, response.getMsg(), response.getData()));
            }
        }

        @Override
        public final void onError(int i, String s, DAPIResponse dapiResponse)
        {
            Log.w(LOG_TAG, "Variant operation error: " + i + ", " + s);
            mExpListener.onResponse(defaultVal());
        }
    }

    public static class MultiExpModel extends ExpModelBase {
        @SerializedName("experiments")
        private final Collection<Map<String, Object>> mExperiments;

        private static final String EXPERIMENT_NAME = "experimentName";
        private static final String EXPERIMENT_VERSION = "experimentVersion";

        // Orders by name, then by version; entries without a version come last
        private static final Comparator<Map<String, Object>> EXP_COMPARATOR = new Comparator<Map<String, Object>>()
        {
            @Override
            public int compare(Map<String, Object> m, Map<String, Object> m2)
            {
                // Sorts by experiment name first; addExperiment rejects a null name, so this cast
                // and compareTo only see non-null strings from that path. Two entries that compare
                // equal count as one element of the TreeSet, so adding the same name and version
                // twice keeps the first map only.
                int c = ((String) m.get(EXPERIMENT_NAME)).compareTo((String) m2.get(EXPERIMENT_NAME));
                if (c == 0)
                {
                    Integer v1 = (Integer) m.get(EXPERIMENT_VERSION);
                    Integer v2 = (Integer) m2.get(EXPERIMENT_VERSION);

                    // A present version sorts before a missing one: for two entries with the same
                    // name, {name, 3} comes before {name}, and two entries without a version are
                    // equal.
                    if (v1 != null) {
                        c = v2 != null ? (v1.compareTo(v2)) : -1;
                    } else {
                        c = v2 == null ? 0 : 1;
                    }
                }
                return c;
            }
        };

        public MultiExpModel(String clientId) {
            super(clientId);

            // The TreeSet keeps entries ordered and drops duplicates by EXP_COMPARATOR, not by map
            // equality, so the serialized "experiments" list is sorted by name and then version.
            mExperiments = new TreeSet<Map<String, Object>>(EXP_COMPARATOR);
        }

        public Map<String, Object> addExperiment(String name) {
            return addExperiment(name, 0);
        }

        public Map<String, Object> addExperiment(String name, int version) {
            if (name == null) {
                throw new IllegalArgumentException("Name should not be null");
            }
            final Map<String, Object> m = new HashMap<String, Object>();
            m.put(EXPERIMENT_NAME, name);
            // Only positive versions are sent; addExperiment(name) passes 0, so the entry carries
            // just the name and sorts after any versioned entry with that name.
            if (version > 0) {
                m.put(EXPERIMENT_VERSION, version);
            }
            // The returned map is the same instance held in the set, so a caller that changes its
            // name or version afterwards changes an element in place and can break the set's
            // ordering.
            mExperiments.add(m);
            return m;
        }

    }
}
