package com.meldelix.core.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.meldelix.core.net.dao.DaoMaster;
import com.meldelix.core.net.dao.DaoSession;
import com.meldelix.core.net.dao.Request;
import com.meldelix.core.net.dao.RequestDao;
import com.meldelix.core.net.request.BaseRequest;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Manages requests and determines state of network, used by client implementations of {@link BaseClient}.
 * Main function is per-client request queue execution and storage of non-immediate requests.
 *
 * Clients registering to receive state changes have their observed event called with
 * {@link Observer#update(java.util.Observable, Object)} every burst interval (120 seconds by default).
 * When an immediate request is executed, observers are notified right away so that pending requests
 * can ride along with it, crudely called a `piggy-back burst`, and the burst timer is cancelled until
 * it is restarted. See {@link #executeRequest(BaseRequest, ClientDispatchHandler)}
 * and {@link #sendPiggyBackBurst(ClientDispatchHandler)}.
 *
 * This class should be treated as a singleton via the data member INSTANCE
 */
public class ConnectionManager extends Observable {

    /** The class tag for logging, used by internal components of ConnectionManager */
    private static final String LOG_TAG = "ConnectionManager";

    /** Number of milliseconds for the default buffer on non-immediate requests, currently 24 hours */
    private static final long WIFI_BUFFER_MODIFIER = 86400000L;            // 24 hours

    /** Name for worker thread that persists non-immediate requests */
    private static final String DB_THREAD_NAME = "znet_thread";

    /** Number of threads used for immediate request execution */
    private static final int IMMEDIATE_POOL_SIZE = 2;

    /** Number of threads used for non-immediate request execution */
    private static final int NON_IMMEDIATE_POOL_SIZE = 3;

    /**
     * Static reference to the interval, in milliseconds,
     * between burst notifications to observing components
     * <strong>default is 2 minutes</strong>
     *
     * @see #setBurstTimer(long)
     */
    private static long BURST_INTERVAL = 120000L;                // default 2 minutes

    /**
     * The connection timeout for the client connections.
     * Interprets in milliseconds if it's greater than zero.
     *
     * <strong>Default is 10 seconds</strong>
     */
    private static int CONNECTION_TIMEOUT = 10000;        // default timeout value, 10 seconds

    /**
     * Defines the socket timeout in milliseconds, which is the timeout for waiting for data.
     * A timeout value of zero is interpreted as an infinite timeout.
     *
     * <strong>Default is 30 seconds</strong>
     */
    private static int SOCKET_TIMEOUT = 30000;            // default timeout value, 30 seconds

    /**
     * Number of days a wifi-only request waits for a wifi network before it may be
     * sent over any available network.
     *
     * Default is 1, in days
     */
    private static int WIFI_ONLY_BUFFER = 1;

    /**
     * The singleton instance of the manager,
     * call {@link #init(android.content.Context)} <em>before</em> performing any other calls
     *
     * Note: Can use the Context of the activity that started the process, init() copies the application
     * context from this parameter
     */
    public static final ConnectionManager INSTANCE = new ConnectionManager();

    /** The application's context, set by {@link #init(android.content.Context)} */
    private Context mContext;

    /**
     * Handler on a background thread used to persist non-immediate requests registered with
     * {@link #executeRequest(com.meldelix.core.net.request.BaseRequest, ClientDispatchHandler)}
     * and to send piggy-back bursts.
     *
     * @see DBHelper
     */
    private Handler mBackgroundHandler;

    /**
     * Thread pool executor specifically for immediate request execution
     */
    private ExecutorService mImmediateExecutor;

    /**
     * Thread pool executor specifically for non immediate request execution
     */
    private ExecutorService mNonImmediateExecutor;

    /**
     * Timer used to determine when a request 'burst' will occur
     *
     * Responsible for notifying observers, on a specific time period, that it is time to send a
     * batch of network requests to the server.
     *
     * This reference becomes null when the timer is cancelled by a piggy-back burst or by
     * {@link #executeRequestQueue(ClientDispatchHandler, int, boolean, long)}. It is started again by
     * {@link #restartBurstTimer()}, which also happens when the request queue empties and no
     * requests remain in storage.
     *
     * @see #restartBurstTimer()
     * @see #sendPiggyBackBurst(ClientDispatchHandler)
     */
    private Timer mBurstTimer;

    /**
     * The queue of non-immediate {@link com.meldelix.core.net.ConnectionManager.RequestTask} items still running.
     * When it empties, observers are notified if stored requests remain, otherwise the burst timer is restarted.
     */
    RequestQueue<RequestTask> mQueue;

    /**
     * List of unique class names that have been added as observers.
     * {@link #addObserver(java.util.Observer)} throws if an observer of the same class
     * is already registered.
     */
    private List<String> mUniqueClientNames = new ArrayList<String>();

    /** The default handler for all non-immediate requests, set in {@link #init(android.content.Context)} */
    UnknownClientOwner mUnknownClientOwner;

    /** The listeners of the stored requests of this process, by the request's row id */
    private final Map<Long, ResponseListener<?>> mStoredListeners = new ConcurrentHashMap<Long, ResponseListener<?>>();

    /** Private constructor, this should only ever be initialized as a singleton via {@link #INSTANCE} */
    private ConnectionManager() {
        // The queue must exist before any RequestTask is built, since the task constructor adds
        // itself to mQueue.
        this.mQueue = new RequestQueue<RequestTask>();
        // The timer starts as soon as the singleton is created, before init(), so early bursts
        // reach observers even when no database is available.
        restartBurstTimer();

        // Separate thread pools for immediate and non-immediate requests
        this.mImmediateExecutor = Executors.newFixedThreadPool(IMMEDIATE_POOL_SIZE);
        this.mNonImmediateExecutor = Executors.newFixedThreadPool(NON_IMMEDIATE_POOL_SIZE);

        //initialize the database thread
        HandlerThread thread = new HandlerThread(DB_THREAD_NAME);
        thread.start();
        // The looper comes from the thread that was just started, so every posted storage write
        // and burst runs one at a time in post order.
        this.mBackgroundHandler = new Handler(thread.getLooper());
    }


    /**
     * Must be called before any non-immediate call occurs, otherwise internal components won't know what to do with
     * the non-immediate request
     *
     * This call will initialize the internal {@link DBHelper} helper instance and internal {@link UnknownClientOwner}
     *
     * @param context Internally we just take the application context from it
     */
    public synchronized void init(Context context) {
        if (context != null) {
            // Only initialize if context is non null and I haven't been initialized
            if (!DBHelper.INSTANCE.isInitialized()) {
                // Make sure we hang on to the application context
                this.mContext = context.getApplicationContext();
                // The application context is passed, so the database outlives the activity that
                // called init.
                DBHelper.INSTANCE.init(this.mContext);

                // Default owner for requests posted without a handler
                this.mUnknownClientOwner = new UnknownClientOwner(mContext);
            }
        }
    }

    /*
     * BEGIN OBSERVABLE METHOD OVERRIDES
     */

    /**
     * Overridden observer method, checks that an Observer is not already registered
     *
     * @param observer the observer to register, gets fired {@link #sendPiggyBackBurst(ClientDispatchHandler)}
     */
    @Override
    public synchronized void addObserver(Observer observer) {
        // Uniqueness is by class name, so two instances of the same observer class cannot both be
        // registered.
        String clientKey = observer.getClass().getName();
        if (mUniqueClientNames.contains(clientKey)) {
            throw new UnsupportedOperationException("Observer has already been added on connection manager");
        }

        mUniqueClientNames.add(clientKey);
        super.addObserver(observer);
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        // The name is removed even if that exact instance was never registered, which frees the
        // slot for another instance of the class.
        mUniqueClientNames.remove(observer.getClass().getName());
        super.deleteObserver(observer);
    }

    @Override
    public synchronized void deleteObservers() {
        mUniqueClientNames.clear();
        super.deleteObservers();
    }

    /** @see #WIFI_ONLY_BUFFER */
    public void setWifiOnlyBuffer(int wifiOnlySetting) {
        // Zero and negative values are rejected and the previous buffer is kept.
        if (wifiOnlySetting > 0) {
            WIFI_ONLY_BUFFER = wifiOnlySetting;
        } else {
            Log.w(LOG_TAG, "Unable to alter wifi buffer, supplied value is 0 or less");
        }
    }

    /*
     * BEGIN NETWORK METHODS
     */

    /**
     * Sets up the client connection with defaults and returns, each call creates a new instance of the client.
     *
     * @return HttpClient instance with default connection parameters, does not include any applicable request headers
     *         that might be broadcast
     */
    final HttpClient buildClient() {

        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Request bodies without an explicit charset are encoded as ISO-8859-1.
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        // Expect: 100-continue is disabled, so request bodies are sent without first waiting for
        // the server's go-ahead.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);

        // Register standard protocols.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(manager, params);
    }

    private boolean hasActiveNetwork() {
        return getNetworkInfo() != null;
    }

    private NetworkInfo getNetworkInfo() {
        // Before init() the context is null, so every network check fails and both immediate and
        // queued execution are refused.
        if (mContext == null) {
            Log.w(LOG_TAG, "Active network is missing a valid context, will always fail");
            return null;
        } else {
            ConnectivityManager connMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return connMan.getActiveNetworkInfo();
        }
    }
    /*
     * BEGIN TRANSLATION METHODS
     */

    /**
     * Immediate requests are executed on the immediate thread pool when a network is available,
     * otherwise they are cancelled with an error. Non-immediate requests are serialized and stored
     * for later execution.
     *
     * @param request    The request to execute or store
     * @param dispatchHandler    The handler that owns the request, may be null
     */
    public void executeRequest(final BaseRequest<?> request, final ClientDispatchHandler dispatchHandler) {
        if (!request.isCancelled()) {
            if (request.isImmediate()) {
                if (hasActiveNetwork()) {
                    // As soon as I know I am doing an instant request send the appropriate burst message
                    this.mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendPiggyBackBurst(dispatchHandler);
                        }
                    });
                    // Post the runnable to the specfic immediate request thread, new tasks are added to the queue
                    this.mImmediateExecutor.execute(new RequestTask(request));

                } else {
                    // Error status, terminate request
                    request.setError(600, "No active network");
                    request.cancel();
                }

            } else {
                // Make sure my SQLite handle is established before executing a storage request
                if (DBHelper.INSTANCE.isInitialized()) {
                    // I'm not supposed to wait, add to a worker to persist this for later
                    // and exit immediately after
                    this.mBackgroundHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectOutputStream output = null;
                            try {
                                // The listener is not stored with the request: it is kept in
                                // mStoredListeners and given back when the request is read again.
                                ResponseListener<?> listener = request.getListener();
                                request.setListener(null);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                output = new ObjectOutputStream(baos);
                                output.writeObject(request);

                                // @see #getRequestCount(String)
                                String clientIdentifier;
                                // A null handler is recorded under the UnknownClientOwner class
                                // name, so such requests are counted and dispatched under that
                                // owner.
                                if (dispatchHandler == null) {
                                    clientIdentifier = mUnknownClientOwner.getClass().getName();
                                } else {
                                    clientIdentifier = dispatchHandler.getClass().getName();
                                }

                                long id = DBHelper.INSTANCE.getRequestDao().insert(
                                    new Request(
                                        null,
                                        clientIdentifier,
                                        baos.toByteArray(),
                                        request.getPriority().ordinal(),
                                        request.isWifiOnly(),
                                        System.currentTimeMillis()
                                    )
                                );

                                if (listener != null) {
                                    mStoredListeners.put(id, listener);
                                }
                                Log.i(LOG_TAG, "Storing non-immediate request for client: " + clientIdentifier);

                            } catch(SQLiteDiskIOException ex) {
                                Log.e(LOG_TAG, "Disk IO Exception writing object to stream: " + ex.toString());
                            } catch(IOException ex) {
                                Log.e(LOG_TAG, "IO Exception writing object to stream: " + ex.toString());
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();

                                    } catch(IOException ex) {
                                        Log.e(LOG_TAG, "IO Exception closing object stream: " + ex.getMessage());
                                    }
                                }
                            }
                        }
                    });

                } else {
                    Log.e(LOG_TAG, "Unable to persist non-immediate request, connection manager requires init()");
                }
            }
        }
    }

    /**
     * Simple call to notify observing clients to attempt to send requests
     *
     * @param caller {@link ClientDispatchHandler} that caused the burst, null if it's ad-hoc
     */
    final synchronized void sendPiggyBackBurst(ClientDispatchHandler caller) {
        // Observers are notified only while the periodic timer is running; once a piggy-back burst
        // has cancelled it, further immediate requests do not notify again until the timer is
        // restarted.
        if (mBurstTimer != null) {
            notifyStateChange();

            String clientName = "ad-hoc immediate request";
            if (caller != null) {
                clientName = caller.getClass().getName();
            }
            Log.i(LOG_TAG, "Notifying observers of piggy-back burst from: " + clientName);
        }

        // The timer is cancelled even when no notification was sent, so the periodic burst stays
        // off until the queue empties or restartBurstTimer() is called.
        cancelBurstTimer();
    }

    /**
     * Convenience call to notify the queue to tell observers that they can call back their associated request handlers,
     * called normally when executing all pending requests for all registered clients.
     *
     * @see ClientDispatchHandler
     */
    final synchronized void notifyStateChange() {
        setChanged();
        notifyObservers();
    }


    /**
     * Helper method for non-immediate requests, returns the total number of requests in the database for a particular
     * class name, treat it as a very lazy check of things pending
     *
     * @param clientName Name of the client class to count by
     * @return Number of requests for that client in the sql-lite storage
     */
    public int getRequestCount(String clientName) {
        int results = 0;

        if (DBHelper.INSTANCE.isInitialized()) {
            if (clientName != null) {
                results = DBHelper.INSTANCE.getRequestDao().queryBuilder()
                    .where(RequestDao.Properties.ClientId.eq(clientName))
                    .list().size();
            }
        }

        return results;
    }

    /**
     * Helper method to drop a request from the database
     * @param trackingId database key of the stored request, ignored if negative
     */
    public void dropRequestFromDB(long trackingId) {
        if(DBHelper.INSTANCE.isInitialized()) {
            if(trackingId >= 0) {
                //Clean up by removing this request from the persisted data
                try {
                    DBHelper.INSTANCE.getRequestDao().deleteByKey(trackingId);
                } catch (SQLiteDiskIOException sdioE) {
                    Log.e(LOG_TAG, "Disk IO Exception deleting request from disk: " + sdioE.toString());
                }
            }
        }
    }

    /**
     * <p>
     * Forces an execution of requests associated with a client, <strong>all at once</strong>.
     * Shortcut method to trigger execution of requests {@link ClientDispatchHandler} has ready.
     * The connection manager will call
     * {@link ClientDispatchHandler#preQueueDispatch(java.util.List)}
     * <em>BEFORE</em> these are inserted into the queue. Only the requests it returns are executed.
     * </p>
     *
     * @param dispatchHandler    The client indentifier that will be matched in the database
     * @param requestCount      an optimization for clients that only want a certain number of requests each time, can be used
     *                          for paging for example
     * @param wifiState          a flag indicating if wifi-only requests are to be held back when no wifi network is present
     * @param timestamp          reference time in milliseconds; wifi-only requests created more than the wifi buffer
     *                           before it are sent over any network
     */
    public void executeRequestQueue(ClientDispatchHandler dispatchHandler, int requestCount,
                                    boolean wifiState, long timestamp) {
        if (hasActiveNetwork() && DBHelper.INSTANCE.isInitialized()) {
            cancelBurstTimer();

            List<BaseRequest<?>> requests = new ArrayList<BaseRequest<?>>();
            RequestDao dao = DBHelper.INSTANCE.getRequestDao();
            String clientName = dispatchHandler.getClass().getName();

            Log.i(LOG_TAG, "execute requests for client: " + clientName + ", wifiOnlyFlag: " + wifiState);

            // Query the data table for any requests associated with this dispatcher
            List<Request> pendingReqs;

            // Operator precedence groups this as (wifi network) OR (not wifiState), so when
            // wifiState is false every stored request for the client is taken on any network type,
            // wifi-only ones included.
            if (getNetworkInfo() != null && getNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI || !wifiState) {
                Log.i(LOG_TAG, "network: wifi");
                pendingReqs = dao.queryBuilder()
                    .where(RequestDao.Properties.ClientId.eq(clientName))
                    .orderDesc(RequestDao.Properties.Priority)
                    .limit(requestCount).list();

            } else {
                // Without wifi, wifi-only requests are taken only if created before the timestamp minus the buffer
                // The buffer in days is multiplied by the milli-second value of 1 day
                Log.i(LOG_TAG, "network: NOT wifi");
                // A zero or negative timestamp is clamped to 0, so the cutoff becomes negative and
                // no stored creation time can be below it: only requests with WifiOnly = 0 are
                // returned.
                long lockTimestamp  = (timestamp <= 0L ? 0L : timestamp);
                // With the default buffer of 1 day and a timestamp of 1,000,000,000 ms, the cutoff
                // is 1,000,000,000 - 86,400,000 = 913,600,000, so wifi-only requests created
                // before that are released.
                long lockoutCriteria = lockTimestamp - (WIFI_BUFFER_MODIFIER * WIFI_ONLY_BUFFER);
                StringBuilder builder = new StringBuilder();
                builder.append("where ");
                builder.append(RequestDao.Properties.ClientId.columnName).append(" = ?");
                builder.append(" and (");
                builder.append(RequestDao.Properties.WifiOnly.columnName).append(" = 0");
                builder.append(" or ");
                builder.append(RequestDao.Properties.Created.columnName).append(" < ?");
                builder.append(") order by ");
                builder.append(RequestDao.Properties.Priority.columnName).append(" desc ");
                builder.append("limit ?");
                // Bind arguments are passed as strings in the order of the placeholders: client
                // name, cutoff, then the row limit.
                pendingReqs = dao.queryRaw(builder.toString(),
                        clientName, String.valueOf(lockoutCriteria), String.valueOf(requestCount));
            }

            for (Request reqData : pendingReqs) {
                // Rows with null or empty data are skipped, and they stay in storage because no
                // tracking id is ever set for them.
                if (reqData.getData() != null && reqData.getData().length > 0) {
                    ObjectInputStream input = null;
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(reqData.getData());
                        input = new ObjectInputStream(bais);
                        BaseRequest<?> request = (BaseRequest<?>) input.readObject();
                        // Set up a back reference so we can see if it's been executed later
                        request.setTrackingId(reqData.getId());
                        ResponseListener listener = mStoredListeners.remove(reqData.getId());
                        if (listener != null) {
                            request.setListener(listener);
                        }
                        requests.add(request);

                    } catch (StreamCorruptedException scEx) {
                        Log.e(LOG_TAG, "Stream corrupted while reading object stream: " + scEx.getMessage());
                        dropRequestFromDB(reqData.getId());

                    } catch (IOException ioEx) {
                        Log.e(LOG_TAG, "IO Exception reading object from stream: " + ioEx.getMessage());
                        dropRequestFromDB(reqData.getId());

                    } catch (ClassNotFoundException cnfEx) {
                        Log.e(LOG_TAG, "Class not found re-inflating object: " + cnfEx.getMessage());
                        dropRequestFromDB(reqData.getId());

                    } finally {
                        if (input != null) {
                            try {
                                input.close();

                            } catch(IOException ex) {
                                Log.e(LOG_TAG, "IO Exception closing object stream: " + ex.getMessage());
                            }
                        }
                    }
                }
            }

            // Pre-filter/manipulate the list
            // We need to do this to allow special dispatchers to bunch requests if they want to
            // make a single http request handle multiple requests, for example a batch web-service
            List<BaseRequest<?>> preQueuedList = dispatchHandler.preQueueDispatch(requests);
            // A null or empty result from the dispatcher means nothing is executed, and the stored
            // rows stay in place for a later run.
            if (preQueuedList != null && preQueuedList.size() > 0) {
                for (BaseRequest<?> req : preQueuedList) {
                    // Requests already cancelled are skipped without being deleted from storage.
                    if (!req.isCancelled()) {
                        // The tasks are added to a queue based on their type of requests
                        RequestTask task = new RequestTask(req);
                        if (req.isImmediate()) {
                            this.mImmediateExecutor.execute(task);
                        } else {
                            this.mNonImmediateExecutor.execute(task);
                        }
                    }
                }
            }
            // Nothing tracked is running, so no queue removal will restart the burst timer
            synchronized (this) {
                if (mQueue.mQueue.isEmpty()) {
                    restartBurstTimer();
                }
            }
        } else {
            Log.w(LOG_TAG, "No active network, or connection manager requires init() in order process client queues");
        }
    }

    /**
     * Restarts the burst interval timer
     *
     * @see #sendPiggyBackBurst(ClientDispatchHandler)
     */
    public synchronized void restartBurstTimer() {
        // Cancelling first means only one timer thread ever fires bursts.
        cancelBurstTimer();

        try {
            Log.i(LOG_TAG, "Restarting burst timer");
            // Create a new internal timer that will notify of burst events
            mBurstTimer = new Timer();
            // scheduleAtFixedRate throws IllegalArgumentException for a non-positive interval; it
            // is caught and logged, leaving a Timer that has nothing scheduled.
            mBurstTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    notifyStateChange();
                    Log.i(LOG_TAG, "Burst notification to observing clients sent");
                }
            }, BURST_INTERVAL, BURST_INTERVAL);
            Log.i(LOG_TAG, "Burst timer has been started");

        } catch(IllegalArgumentException ill) {
            Log.e(LOG_TAG, ill.getMessage());

        } catch(IllegalStateException is) {
            Log.e(LOG_TAG, is.getMessage());
        }
    }

    /** Helper function, convenience for cleaning up the piggy-back burst timer */
    private synchronized void cancelBurstTimer() {
        if (mBurstTimer != null) {
            mBurstTimer.cancel();
            mBurstTimer.purge();
            mBurstTimer = null;
            Log.i(LOG_TAG, "Cancelled burst timer");
        }
    }

    /**
     * Re-defines the interval
     *
     * @param milliseconds long number of milliseconds that will determine how often the timer notifies observers
     */
    public synchronized void setBurstTimer(long milliseconds) {
        // The new interval is only used the next time the timer is restarted; a running timer
        // keeps its old period.
        ConnectionManager.BURST_INTERVAL = milliseconds;
    }

    /**
     * Attempts to close the local sql-lite database when this is garbage collected out of existance
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            DBHelper.INSTANCE.close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Internal enum used to setup/tear-down the SQLite database
     *
     * Holds the open database, its session and the request DAO
     */
    enum DBHelper {
        INSTANCE;

        /** The ID used to create the local database */
        private static final String DB_NAME = "meldelix-request-db";

        /**
         * Opens the request database; on failure the error is logged and the helper stays uninitialized
         *
         * @param context android application context, required to initialize the database connection
         */
        public void init(Context context) {
            if (context != null) {
                try {
                    mDb = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME,
                        null).getWritableDatabase();
                    mSession = new DaoMaster(mDb).newSession();
                    mRequestDao = mSession.getRequestDao();
                    // The flag is set only after the database, session and DAO are all created, so
                    // a failure midway leaves the helper uninitialized.
                    mIsInitialized = true;

                } catch(Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage());
                }
            } else {
                Log.e(LOG_TAG, "Could not init DB helper, context is null");
            }
        }


        /** Cleans up references to the database, will not be functional until {@link #init(android.content.Context)} is run */
        public void close() {
            // The flag is cleared even when the database was already closed, so the helper always
            // reads as uninitialized afterwards.
            if (mDb != null && mDb.isOpen()) {
                mRequestDao = null;
                mSession.clear();
                mSession = null;
                mDb.close();
                mDb = null;
            }

            mIsInitialized = false;
        }

        /** @return boolean flag indicating if the helper has been initialized, otherwise calls on other interfaces will fail */
        public boolean isInitialized() {
            return this.mIsInitialized;
        }

        /** Operational data: singleton status flag for the helper, will be false after garbage collection in {@link ConnectionManager#finalize()} */
        private boolean mIsInitialized = false;

        /** Operational data: main access for CRUD operations pertaining to {@link com.meldelix.core.net.dao.Request} on the database */
        private RequestDao mRequestDao;
        /** Operational data: the database's DAO session */
        private DaoSession mSession;
        /** Operational data: a direct reference to the single SQL-lite DB used, exists for clean up purposes */
        private SQLiteDatabase mDb;

        /**
         * Retrieves handle to the data source for working with {@link com.meldelix.core.net.dao.Request} data
         * @return the request DAO, null if not initialized
         */
        public RequestDao getRequestDao() {
            return this.mRequestDao;
        }
    }

    /**
     * Custom queue used to hold running non-immediate {@link RequestTask} items
     *
     * When the last item is removed via {@link #remove(Object)} it calls
     * {@link ConnectionManager#notifyStateChange()} if requests remain in storage,
     * otherwise it restarts the burst timer.
     *
     * @param <T> type of the queued items
     */
    public class RequestQueue<T> {
        private List<T> mQueue;

        public RequestQueue() {
            this.mQueue = new ArrayList<T>();
        }

        public void add(T item) {
            // Synchronized on the outer object
            synchronized(ConnectionManager.this) {
                this.mQueue.add(item);
            }
        }
        public void remove(T item) {
            int size = 0;
            // Synchronized on the outer object
            synchronized(ConnectionManager.this) {
                this.mQueue.remove(item);
                size = this.mQueue.size();
            }
            // The size is read inside the lock but the follow-up runs outside it, so notifying
            // observers or restarting the timer does not hold the outer monitor while the database
            // is counted.
            if (size == 0) {
                if (DBHelper.INSTANCE.isInitialized()) {
                    // Stored requests remain: notify observers so they get sent
                    long dbCount = DBHelper.INSTANCE.getRequestDao().count();
                    if (dbCount > 0L) {
                        // Observers are notified directly rather than by the timer, so stored
                        // requests are dispatched as soon as the running batch drains.
                        notifyStateChange();
                    } else {
                        // Reset the burst timer
                        restartBurstTimer();
                    }
                } else {
                    // Reset the burst timer here as well
                    restartBurstTimer();
                }
            }
        }
    }

    /**
     * Inner class for running requests as background threads on the connection manager
     *
     * This class is <strong>NOT MEANT</strong> to be called directly from outside the package,
     * it's only for internal threads created by the manager
     */
    class RequestTask extends FutureTask<Void>
    {
        private BaseRequest<?> mRequest;

        public RequestTask(final BaseRequest<?> request)
        {
            super(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each execution builds its own HttpClient with its own connection manager, so
                    // no connection pool is shared between requests.
                    request.execute(buildClient());
                }
            }, null);

            this.mRequest = request;
            // Only non-immediate tasks are tracked, so immediate requests never trigger the
            // empty-queue notification or a timer restart.
            if (!mRequest.isImmediate()) {
                // The task joins the queue as soon as it is built, before it is handed to an
                // executor, so the queue counts it while it waits for a pool thread.
                mQueue.add(this);
            }
        }

        /**
         * Cancels the task without interrupting it; on success the stored request is dropped,
         * the request is cancelled and the task is removed from the queue
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The caller's interrupt flag is ignored; a request that is already running is never
            // interrupted, and cancel only succeeds for tasks that have not completed.
            boolean result = super.cancel(false);

            // Cleanup runs only when the FutureTask really moved to cancelled, so a finished task
            // cannot be removed from the queue twice.
            if (result) {
                dropRequestFromDB();
                mRequest.cancel();
                mQueue.remove(this);
            }

            return result;
        }

        /**
         * Helper function, handles the logic of dropping a request from the database for non-immediate request
         */
        private void dropRequestFromDB() {
            if (DBHelper.INSTANCE.isInitialized() && !mRequest.isImmediate()) {
                if (this.mRequest.getTrackingId() >= 0L) {
                    // Drop the persisted version of the request since it has completed
                    DBHelper.INSTANCE.getRequestDao().deleteByKey(mRequest.getTrackingId());
                }
            }
        }

        /**
         * Called when the task finishes; unless cancelled, drops the stored request,
         * runs the request's post-execute step and removes the task from the queue
         */
        @Override
        protected void done() {
            // A cancelled task has already dropped its stored row and left the queue in cancel(),
            // so done() must skip those steps to avoid repeating them.
            if (!isCancelled()) {
                // The stored row is deleted only after execution returns, so a request interrupted
                // by process death stays in storage and is picked up on a later queue run.
                dropRequestFromDB();

                // Tell the incoming proc that I'm done
                mRequest.onPostExecute();
                // Then remove myself from the queue so my parent can do whatever
                mQueue.remove(this);
            }
        }
    }

    /**
     * Empty {@link BaseClient} implementation
     */
    class UnknownClientOwner extends BaseClient {

        public UnknownClientOwner(Context context) {
            super(context);
        }

        @Override
        public List<BaseRequest<?>> preQueueDispatch(List<BaseRequest<?>> requests) {
            // Returns the original list unchanged
            return requests;
        }
    }
}
