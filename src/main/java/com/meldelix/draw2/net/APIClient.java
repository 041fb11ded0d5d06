/*
 * Base for service clients that turn get/put/post/delete calls into queued requests, send them
 * through one shared async HTTP client with auth, device, nonce, hash and agent headers, and check
 * the hash of each response. The transaction queue is serialized to a private file, and a salted
 * SHA-1 of the file bytes is kept in shared preferences, so a file that fails the check is dropped
 * on load. Adding and draining run as runnables on a shared executor, and the response handler
 * calls back into the extract, remove and reset methods. Every constructed client joins a static
 * set, so pause, resume, reset and token caching can act on all of them.
 */
package com.meldelix.draw2.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldelix.core.util.Log;
import com.meldelix.core.util.UuidManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.event.SMServiceEvent;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.jni.JNI;
import com.meldelix.draw2.JsonBodyEncoder;
import com.meldelix.draw2.AsyncHttpClient;
import com.meldelix.draw2.MultipartFormBuilder;
import com.meldelix.draw2.TextResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Subclasses supply the base URL and the log tag, and get the request helpers below.
 */
public abstract class APIClient {

	/**
	 * Shared by every client; addRequest and emptyQueue both hand their runnables to these three
	 * threads.
	 */
	static ScheduledExecutorService sharedExecutor = Executors.newScheduledThreadPool(3);
	
    private final static String LOG_TAG = "APIClient";
	/**
	 * Both names are built from the runtime subclass name, so each subclass keeps its own queue
	 * file and its own hash key in the shared preferences.
	 */
	private final String fileName = this.getClass().getName() + ".requestQueue.bin";
	private final String hashKey= this.getClass().getName() + "Hash";

	/**
	 * Holds every client ever constructed; nothing in this class removes one, so the static *All
	 * methods reach each of them.
	 */
	private static Set<APIClient> apiClients = new HashSet<APIClient>();
	
	static final private String HTTPS_PREFIX = "https:/";	
	static final private String HTTP_PREFIX = "http:/";
	
	/**
	 * Static, and overwritten by each constructor from the same resource string.
	 */
	static private String appId;
	
	private static byte[] queueHashSalt = null;
	private static byte[] requestHeaderHashSalt = null;
	private static byte[] responseHeaderHashSalt = null;
	private static String zAgent = null;

	private static final String HEADER_KEY_Z_AGENT = "Z-Agent";
	private static final String HEADER_KEY_Z_TOKEN = "Z-Token";
	private static final String HEADER_KEY_Z_HASH = "Z-Hash";
	private static final String HEADER_KEY_Z_CREDS = "Z-Creds";
    private static final String HEADER_KEY_Z_TIME = "Z-Time";
    private static final String HEADER_KEY_Z_DID = "Z-Did";
    private static final String HEADER_KEY_Z_NONCE = "Z-Nonce";

	static final double BASE_WAIT_FOR_RETRY = 2.0;
	static final double RETRY_MULTIPLIER = 2.0;

	static final long CONST_WAIT = 15 * 1000;
	
	static
	{
		// If either checked exception is thrown, the fields after the failing step stay null: a
		// failed package lookup leaves zAgent and all three salts null.
		try {
			// Eight pipe-separated fields: a leading "1", package name, version name,
			// manufacturer, "Android", OS release, device and model.
			zAgent = "1|" +
					SomethingApplication.getAppContext().getPackageName() + "|" +
					SomethingApplication.getAppContext().getPackageManager().getPackageInfo( SomethingApplication.getAppContext().getPackageName(), 0 ).versionName + "|" +
					Build.MANUFACTURER + "|" +
					"Android|" + Build.VERSION.RELEASE + "|" +
					Build.DEVICE + "|" + Build.MODEL;
			// Each salt comes from native code as a string, is stored as UTF-8 bytes, and feeds
			// exactly one of the three hash methods.
			queueHashSalt = JNI.getQueueHashSalt().getBytes("UTF8");
			requestHeaderHashSalt = JNI.getRequestHeaderHashSalt().getBytes("UTF8");
			responseHeaderHashSalt = JNI.getResponseHeaderHashSalt().getBytes("UTF8");
		} catch (UnsupportedEncodingException e){
		} catch (PackageManager.NameNotFoundException e){
		}
	}

	/**
	 * isSomethingServer treats a response as coming from the service only when this header equals
	 * the value below exactly.
	 */
	private static final String HEADER_KEY_POWERED_BY = "X-Powered-By";
	private static final String HEADER_VALUE_POWERED_BY = "#kestrel";

	private final Context mContext;

	/**
	 * One HTTP client for all subclasses; requests reach it through the overridable getClient.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * When true, extractAndTestHashHeader passes every response and extractSystemHeaders skips
	 * Z-Time.
	 */
	protected boolean ignoresResponseHash;
	
	/**
	 * Bound to the main looper, so work posted to it runs on the main thread.
	 */
	final Handler callbackHandler;
	
	/**
	 * The list serves transaction clients and the map serves blob and multi clients; only the
	 * container for the current requestType is created.
	 */
	List<APIRequest> requestQueue;
	Map<String, APIRequest> requestMap;
	final RequestType requestType;
	boolean paused = false;
	
	/*
	 * =============================================================================================================================
	 *  Abstract
	 * =============================================================================================================================
	 */	

	abstract protected String getServiceBaseUrl();	
	abstract protected String logTag();
	
	/*
	 * =============================================================================================================================
	 * Constructor/Initalization
	 * =============================================================================================================================
	 */	
	
	public APIClient(Context context) {
		mContext = context;
		// The app id is static, so the latest client constructed sets it for all.
		APIClient.appId = context.getString(R.string.config_app_id);

		callbackHandler = new Handler(Looper.getMainLooper());

				
		// The type is fixed here, so the constructor always loads and drains a queue and
		// requestMap stays null.
		requestType = RequestType.RequestTypeTransaction;

		switch (requestType) {
		case RequestTypeTransaction:
			// The queue must be loaded before the drain starts, or the drain would see a null
			// list.
			resurrectQueue();
			emptyQueue();
			break;
		case RequestTypeBlob:
		case RequestTypeMulti:			
			requestMap = new HashMap<String, APIRequest>();
			break;
		}
		
		// Registered last, once the queue exists, so the static *All methods never reach a client
		// without one.
		apiClients.add(this);
	}
	

	public static String getAppId() {
		return appId;
	}

	/*
	 * =============================================================================================================================
	 * Queue
	 * =============================================================================================================================
	 */	
	
	synchronized void resurrectQueue() {

		// Stays false when the file is missing, unreadable or fails the hash check; the queue then
		// starts empty.
		boolean found = false;
		if (SomethingApplication.getAppContext().getFileStreamPath(fileName).exists()) {
			try {

				InputStream inputStream = SomethingApplication.getAppContext().openFileInput(fileName);
				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				 
				byte[] buffer = new byte[1024];
				int length;
				 
				// The whole file is read into memory so the exact bytes that are hashed are also
				// the bytes deserialized.
				while ((length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
				}
				
				byte[] data = outputStream.toByteArray();
				
				String calculatedHash = queueSha1Hex(data, queueHashSalt);

				// If no hash was ever stored this is null, equals fails, and the file is
				// discarded.
				String storedHash = preferenceGet(hashKey);
								
				if (calculatedHash.equals(storedHash)) {					
					ObjectInputStream inputStream2 = new ObjectInputStream(new ByteArrayInputStream(data));

					this.requestQueue = (List<APIRequest>) inputStream2.readObject();
					
					found = true;
					inputStream2.close();
				}
			} 
			catch(StreamCorruptedException e){				
			}
			catch (FileNotFoundException e) {				
			}
			catch (IOException e) {
			}
			catch (ClassNotFoundException e) {
			}
			catch (NoSuchAlgorithmException e) {
			}
		}

		// The empty queue is written at once, so the stale file is replaced and the stored hash
		// again matches the file.
		if (!found) {
			this.requestQueue = new ArrayList<APIRequest>();
			hashAndStoreQueue();
		}
	}

	/**
	 * Copies the persistable requests under the queue lock, serializes them, writes the file and
	 * only then stores the hash; if writing throws, the old hash remains and the next load drops
	 * the file.
	 */
	synchronized void hashAndStoreQueue() {
		try {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);						
			
			List<APIRequest> persistableRequestQueue = new ArrayList<APIRequest>();
			
			// filter out the non persisting requests
			synchronized (requestQueue) {
				final int size = requestQueue.size();
				
				for (int i = 0; i < size; i++){
					final APIRequest request = requestQueue.get(i);					
					// Requests that are not persistable live only in memory and are lost on
					// restart.
					if (request.isPersistable()){
						persistableRequestQueue.add(request);	
					}				
				}				
			}
			
			out.writeObject(persistableRequestQueue);
			out.flush();
			out.close();
			
			byte[] data = bos.toByteArray();
			
			// MODE_PRIVATE replaces the previous contents instead of appending.
			FileOutputStream outputStream = SomethingApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			
			outputStream.write(data);
			outputStream.flush();
			outputStream.close();
			
			// Hashing the same byte array that was written keeps this value equal to what
			// resurrectQueue computes on load.
			String tempHash = queueSha1Hex(data, queueHashSalt);
			
			preferenceSet(hashKey, tempHash);
			
		} catch (Exception e){
			Log.e(logTag(), "hashAndStoreQueue exception=" + e);
			e.printStackTrace();
		} 
	}
	
	/*
	 * =============================================================================================================================
	 * Hashes
	 * =============================================================================================================================
	 */	

	String queueSha1Hex(byte[] message, byte[] messageSalt) throws NoSuchAlgorithmException {
		// Salt first, then data, unlike the two header hashes, which put the data before the salt.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(messageSalt);
		sha1.update(message);
		byte[] digest = sha1.digest();
		
		Formatter formatter = new Formatter();
		for (byte b : digest) {
			// A Byte formatted with %02x yields two lowercase hex digits even when negative, so a
			// 20-byte SHA-1 digest becomes 40 characters.
			formatter.format("%02x", b);
		}
		String hexValue = formatter.toString();
		formatter.close();
		return hexValue;
	}
		
	/**
	 * The URL path bytes, then the salt, then the body bytes if there is a body; a GET or DELETE
	 * hashes only path and salt.
	 */
	String requestHeaderSha1Hex(byte[] message1, byte[] messageSalt, byte[] message2) throws NoSuchAlgorithmException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		
		sha1.update(message1);
		sha1.update(messageSalt);
		
		if (message2 != null) {
			sha1.update(message2);
		}

		byte[] digest = sha1.digest();		
		
		Formatter formatter = new Formatter();
		for (byte b : digest) {
			formatter.format("%02x", b);
		}
		String hexValue = formatter.toString();
		formatter.close();
		return hexValue;
	}
	
	/**
	 * Same layout as the request hash, with the response body as message1 and the Z-Time value as
	 * message2.
	 */
	String responseHeaderSha1Hex(byte[] message1, byte[] messageSalt, byte[] message2) throws NoSuchAlgorithmException {
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update(message1);
		sha1.update(messageSalt);
		
		if (message2 != null) {
			sha1.update(message2);
		}

		byte[] digest = sha1.digest();

		Formatter formatter = new Formatter();
		for (byte b : digest) {
			formatter.format("%02x", b);
		}
		String hexValue = formatter.toString();
		formatter.close();
		return hexValue;
	}	
	
	/*
	 * =============================================================================================================================
	 * Preferences
	 * =============================================================================================================================
	 */	
	
	void preferenceSet(String key, String value) {
		// One preferences file serves all clients; the class-name hash keys keep their entries
		// apart.
		SharedPreferences settings = SomethingApplication.getAppContext().getSharedPreferences("APIClientPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the hash is on disk before hashAndStoreQueue returns.
		editor.commit();
	}
	
	String preferenceGet(String key) {
		SharedPreferences settings = SomethingApplication.getAppContext().getSharedPreferences("APIClientPreferences", Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	
	/*
	 * =============================================================================================================================
	 * Static API Request Queue Manipulators 
	 * =============================================================================================================================
	 */	
	
	public static void emptyQueues() {
		// Resuming is what drains: each client is unpaused and emptied.
		resumeAll();
	}

	/**
	 * Marks each client paused; requests already sent are not affected.
	 */
	public synchronized static void pauseAll() {		
		Iterator<APIClient> it = apiClients.iterator();
		while (it.hasNext()) {
			APIClient ac = it.next();
			ac.pause();
		}
	}

	public synchronized static void resumeAll() {		
		Iterator<APIClient> it = apiClients.iterator();
		while (it.hasNext()) {
			APIClient ac = it.next();
			// unpause runs first so a client that was paused has its head marked inactive before
			// the drain sends it again.
			ac.unpause();
			ac.emptyQueue();		
		}
	}
	
	public synchronized static void resetAll() {
		Iterator<APIClient> it = apiClients.iterator();
		while (it.hasNext()) {
			APIClient ac = it.next();
			ac.reset();
		}
	}
	
	/**
	 * Stamps the given token on every request now queued in every client, so performRequest sends
	 * it as Z-Token in preference to the session token.
	 */
	public synchronized static void cacheZTokenToAll(String zToken) {
		Iterator<APIClient> it = apiClients.iterator();
		while (it.hasNext()) {
			APIClient ac = it.next();
			ac.cacheZToken(zToken);
		}		
	}
	
	/**
	 * Clears the cached token on every queued request, so later sends fall back to the session
	 * token or the credentials.
	 */
	public synchronized static void unCacheZTokenToAll() {
		Iterator<APIClient> it = apiClients.iterator();
		while (it.hasNext()) {
			APIClient ac = it.next();
			ac.unCacheZToken();
		}	
		
	}
	
	private synchronized void cacheZToken(String zToken) {
		// A copy of the queue, taken without its lock: the sender holds that lock while it reads the
		// credentials, and AppCredentials calls this with its own lock held.
		for (Object r : requestQueue.toArray()) {
			if (r != null) {
				((APIRequest) r).setCachedZToken(zToken);
			}
		}
	}
	
	private synchronized void unCacheZToken() {
		// A copy, taken without the queue's lock, as in cacheZToken.
		for (Object r : requestQueue.toArray()) {
			if (r != null) {
				((APIRequest) r).setCachedZToken(null);
			}
		}
	}
	
	/*
	 * =============================================================================================================================
	 * Dynamic API Request Queue Manipulators 
	 * =============================================================================================================================
	 */	
		
	public void reset() {
		// A new container replaces the old one instead of clearing it.
		switch (requestType) {
		case RequestTypeTransaction:
			this.requestQueue = new ArrayList<APIRequest>();
			break;
		case RequestTypeBlob:
		case RequestTypeMulti:
			this.requestMap = new HashMap<String, APIRequest>();
			break;
		}

		// Writes the empty queue and its hash, so a restart does not bring the dropped requests
		// back.
		persistQueue();
	}

	/*
	 * =============================================================================================================================
	 * API Request Creators 
	 * =============================================================================================================================
	 */	

	protected AsyncHttpClient getClient() {
		// Overriding this sends one subclass's requests through a different client.
		return client;
	}

	/**
	 * All helpers below funnel into addRequest; the ones with no persistable argument pass false,
	 * and those given an SMServiceEvent leave the response handler null.
	 */
	protected void get(String path, Map<String, Object> params, APIClientResponseHandler<?> handler) {
		addRequest("GET", path, params, null, null, null, handler);
	}

	protected void get(String path, Map<String, Object> params, Map<String, Object> requestBody, APIClientResponseHandler<?> handler) {
		addRequest("GET", path, params, requestBody, null, null, handler);		
	}
	
	protected void put(String path, Map<String, Object> params, Map<String, Object> requestBody, boolean persistable, APIClientResponseHandler<?> handler) {
		addRequest("PUT", path, params, requestBody, null, persistable, null, handler);
	}
	
	protected void put(String path, Map<String, Object> params, Map<String, Object> requestBody, boolean persistable, SMServiceEvent handler) {
		addRequest("PUT", path, params, requestBody, null, persistable, handler, null);
	}

	protected void put(String path, Map<String, Object> params, Map<String, Object> requestBody, APIClientResponseHandler<?> handler) {
		addRequest("PUT", path, params, requestBody, null, null, handler);
	}
	
	protected void put(String path, Map<String, Object> params, Map<String, Object> requestBody, SMServiceEvent handler) {
		addRequest("PUT", path, params, requestBody, null, handler, null);
	}
	
	protected void post(String path, Map<String, Object> params, Map<String, Object> requestBody, SMServiceEvent handler) {
		addRequest("POST", path, params, requestBody, null, handler, null);
	}
	
	protected void del(String path, Map<String, Object> params, Map<String, Object> requestBody, SMServiceEvent handler) {
			addRequest("DELETE", path, params, requestBody, null, handler, null);
	}

	protected void post(String path, Map<String, Object> params, Map<String, Object> requestBody, APIClientResponseHandler<?> handler) {
		addRequest("POST", path, params, requestBody, null, null, handler);
	}
	
	/**
	 * The payload travels with the request and, when the request is multipart, is added as the
	 * form part named "file".
	 */
	protected void putBinary(String path, Map<String, Object> params, Map<String, Object> requestBody, ByteBuffer blobData, SMServiceEvent handler) {		
		addRequest("PUT", path, params, requestBody, blobData, handler, null);
	}

	protected void postBinary(String path, Map<String, Object> params, Map<String, Object> requestBody, ByteBuffer blobData, SMServiceEvent handler) {		
		addRequest("POST", path, params, requestBody, blobData, handler, null);
	}
		
	/*
	 * =============================================================================================================================
	 * Private API Request Creators 
	 * =============================================================================================================================
	 */	

	private void addRequest(String method, String path, Map<String, Object> params, Map<String, Object> requestBody, ByteBuffer payload, SMServiceEvent handler, APIClientResponseHandler<?> responseHandler) {
		// Callers that give no flag get a non-persistable request.
		addRequest(method, path, params, requestBody, payload, false, handler, responseHandler);
	}

	private void addRequest(String method, String path, Map<String, Object> params, Map<String, Object> requestBody, ByteBuffer payload, boolean persistable, SMServiceEvent handler, APIClientResponseHandler<?> responseHandler) {
		
		// create the API Request; every request goes through the queue (skipQueue false), and a
		// request is persisted and retried when it carries a service event (see APIRequest)
		final APIRequest request = ( handler != null ) ? new APIRequest(method, path, params, requestBody, payload, false, handler, requestType) : new APIRequest(method, path, params, requestBody, payload, false, responseHandler, requestType);
		
        // APIClientAddRequestRunnable sends a skipQueue request at once, queues the others (a non-persistable
        // one first while paused), persists the queue and drains it.
        sharedExecutor.execute(new APIClientAddRequestRunnable(this, request));
	}

	/**
	 * Locks the list itself, as every other queue reader and writer does.
	 */
	final void addToQueue(APIRequest request) {
		synchronized (requestQueue) {
			requestQueue.add(request);
		}
	}

	/**
	 * The index form lets a request go ahead of others, for example at index 0.
	 */
	final void addToQueue(APIRequest request, int index) {
		synchronized (requestQueue) {
			requestQueue.add(index, request);
		}
	}
	
	/**
	 * Called after each queue change so the file and hash follow the in-memory list.
	 */
	final void persistQueue() {
		hashAndStoreQueue();
	}

	/*
	 * =============================================================================================================================
	 * Request Performance 
	 * =============================================================================================================================
	 */	
	
	private synchronized void pause() {
		this.paused = true;
	}

	final synchronized void unpause() {
		// A client that is not paused keeps its head as it is: that request may be in flight, and
		// sending it again would answer it twice.
		if (!this.paused) {
			return;
		}
		this.paused = false;
		resetQueueRequest(null); // starts at 0 since no current index is
									// being processed.
	}

	final void emptyQueue() {
		// APIClientEmptyQueueRunnable sends the inactive head of a transaction queue (one request in flight at a
		// time; the response handler drains again), or every pending request of a blob map.
		sharedExecutor.execute(new APIClientEmptyQueueRunnable(this));
	}

	/**
	 * Builds the body, URL and headers for one request and hands it to the shared client; the
	 * response handler later decides whether it is removed, retried or reset.
	 */
	final void performRequest(final APIRequest request) {
		// Read once, so the auth header and the response handler see the same token.
		String cachedZToken = request.getCachedZToken();
		
		// Do a performreplaceonpattern!
		String url = request.performReplaceOnPattern();
		
		// callback
		final APIClientResponseHandler handler = request.getHandler();

		HttpEntity entity = null;
		String bodyParam = null;
		String contentType = null;
		Map<String, String> finalParams = null;

		// Multipart bodies encode each value by type: strings, maps and collections as JSON,
		// numbers as the JSON of their string form (5 becomes the JSON string "5"), booleans as
		// "1" or "0", streams and byte buffers as stream parts; any other type throws.
		if (request.isMultipart()) {
			// build the multi part entity
			MultipartFormBuilder formBuilder = new MultipartFormBuilder();
			
			Map<String, Object> params = request.getRequestBody();
			Set<String> keyset = params.keySet();
			Iterator<String> keysIt = keyset.iterator();
			while (keysIt.hasNext()) {
				String key = keysIt.next();
				Object obj = params.get(key);
				if (obj instanceof String || obj instanceof Map<?, ?> || obj instanceof Collection<?>) {
					formBuilder.put(key, JsonHelper.toJson(obj));
				}
				else if(obj instanceof Number) {
					formBuilder.put(key, JsonHelper.toJson(((Number) obj).toString()));
				}
				else if(obj instanceof Boolean) {
					formBuilder.put(key, JsonHelper.toJson(((Boolean) obj) ? "1" : "0"));
				}
				else if(obj instanceof InputStream) {
					formBuilder.put(key, (InputStream) obj);	
				}
				else if(obj instanceof ByteBuffer){
					ByteBuffer byteBuffer = ((ByteBuffer)obj);
					// array() gives the whole backing array, whatever the buffer's position and
					// limit.
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer.array());
					formBuilder.put(key, byteArrayInputStream);					
				}
				else {
					throw new RuntimeException("you are trying to send an unsupported requestBody format");
				}
			}

			ByteBuffer payload = request.getPayload();
			if (payload != null) {
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(payload.array());
				formBuilder.put("file", byteArrayInputStream);
			}			

			entity = formBuilder.getEntity();
		} else {
			// Non-multipart requests carry JSON: GET and DELETE in the query, PUT and POST as the
			// entity.
			contentType = "application/json";

			// build the body
			if (request.getRequestBody() != null) {
				JsonBodyEncoder jsonEncoder=new JsonBodyEncoder();
				bodyParam= jsonEncoder.toJson(request.getRequestBody());
			}


			// set the params
			if (request.getMethod().equals("GET") || request.getMethod().equals("DELETE")) {
				finalParams = new HashMap<String, String>();
				if (bodyParam != null) {
					finalParams.put("body", bodyParam);
				}
			} else {
				// Without a body, send an empty one with no content type.
				if(bodyParam == null){
					contentType = null;
					bodyParam = "";
				}
				try {
					// If this throws, entity stays null and a PUT or POST reaches the no-entity
					// branch, which throws.
					entity = new StringEntity(bodyParam, "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		// set the content type
		if (entity instanceof AbstractHttpEntity) {
			if (contentType != null) {
				((AbstractHttpEntity) entity).setContentType(contentType);				
			}
		}
		
		// callback: APIClientHttpResponseHandler checks the response and handles retries, the 102/103/116 error
		// codes and the caller's handler or service event
		TextResponseHandler responsehandler = new APIClientHttpResponseHandler(this, cachedZToken, request, handler);

		String hostUrl = getServiceBaseUrl() + url;

		// A query string is added only when there are parameters, that is, only for a GET or
		// DELETE with a body.
		String fullUrl = AsyncHttpClient.getUrlWithQueryString(hostUrl,finalParams!=null && finalParams.size() > 0 ? new MultipartFormBuilder(finalParams) : null);
		
		List<Header> headerList = new ArrayList<Header>();
		// Auth headers go in first, so index 0 holds the auth header when there is one.
		headerList.addAll(Arrays.asList(getAuthHeaders(cachedZToken)));
		
		boolean isHTTPS = false;		
		
		// HTTPS is chosen when there is no auth header or when it is Z-Creds, which carries the
		// key and secret; a Z-Token request keeps the base URL's scheme.
		if(headerList.size() == 0 || (headerList.size() >0 && HEADER_KEY_Z_CREDS.equals(headerList.get(0).getName()))){			
			isHTTPS = true;
		}

		headerList.addAll(Arrays.asList(getGuids(UuidManager.getUuid(mContext), request.getGuid())));		
		headerList.addAll(Arrays.asList(getHashHeader(hostUrl.replace(HTTP_PREFIX, ""), entity)));			
		headerList.addAll(Arrays.asList(getZAgent()));
		
		final Header[] headers = headerList.toArray(new Header[headerList.size()]);

		// An English locale keeps case mapping fixed, since some locales map "i" to another
		// letter.
		final String method = request.getMethod().toUpperCase(Locale.ENGLISH);
		
		if(isHTTPS){
			// replaceFirst takes a regular expression, but the prefix has no special characters,
			// so it matches literally.
			fullUrl = fullUrl.replaceFirst(HTTP_PREFIX, HTTPS_PREFIX);
		}
		
		// An entity allows only PUT or POST and no entity only GET or DELETE; any other pairing
		// throws.
		if (entity != null) {
			if (method.equals("PUT")) {
				getClient().put(null, fullUrl, headers, entity, contentType, responsehandler);
			} else if (method.equals("POST")) {
				getClient().post(null, fullUrl, headers, entity, contentType,responsehandler);
			} else {
				throw new RuntimeException("unsupport http type");
			}
		} else {
			if (method.equals("GET")) {
				getClient().get(null, fullUrl, headers, null, responsehandler);
			} else if (method.equals("DELETE")) {
				getClient().delete(null,fullUrl, headers, responsehandler);
			} else {
				throw new RuntimeException("unsupport http type");
			}
		}
	}

	/**
	 * Precedence: a cached token, then the session token, then "appId|authType ordinal|key|secret"
	 * when key and secret are set and the type is not AuthTypeNone; otherwise no header.
	 */
	private Header[] getAuthHeaders(String zToken) {
		
		String key =AppCredentials.SHARED_INSTANCE.getKey();
		String sessionToken = AppCredentials.SHARED_INSTANCE.getSessionToken();
		String secret=AppCredentials.SHARED_INSTANCE.getSecret();
		String appId = getAppId();
		AppCredentials$AuthType authType = AppCredentials.SHARED_INSTANCE.getAuthType();
		
		Header cachedAuthHeader = null;
		
		if(zToken != null) {
			cachedAuthHeader = new BasicHeader(HEADER_KEY_Z_TOKEN, zToken);
		}else if(sessionToken == null) {
			if (key != null && secret != null && !AppCredentials$AuthType.AuthTypeNone.equals(authType)) {
				cachedAuthHeader = new BasicHeader(HEADER_KEY_Z_CREDS, appId + "|" + authType.ordinal() + "|" + key + "|" + secret);	
			}				
		} else {
			cachedAuthHeader = new BasicHeader(HEADER_KEY_Z_TOKEN, sessionToken);
		}

		return (cachedAuthHeader != null) ? new Header[] { cachedAuthHeader } : new Header[] {};
	}

    /**
     * Either header is left out when its id is null, so the list may hold zero, one or two
     * headers.
     */
    private Header[] getGuids(String appGuid, String requestGuid) {
        List<Header> headers = new ArrayList<Header>();
        if (appGuid != null) headers.add(new BasicHeader(HEADER_KEY_Z_DID, appGuid));
        if (requestGuid != null) headers.add(new BasicHeader(HEADER_KEY_Z_NONCE, requestGuid));
        return headers.toArray(new Header[headers.size()]);
    }

	/**
	 * Sends the agent string built in the static block.
	 */
	private Header[] getZAgent(){
		return new Header[] { new BasicHeader(HEADER_KEY_Z_AGENT, zAgent) };
	}

	/**
	 * Hashes the URL up to the first "?", then the full body; any exception leaves no Z-Hash
	 * header. A StringEntity is repeatable, so reading its content here leaves it sendable.
	 */
	private Header[] getHashHeader(String url, HttpEntity entity) {
		String hexDigest = null;
		try{
			byte[] data1 = url.split("\\?")[0].getBytes("UTF-8");

			byte[] data2 = null;
			if(entity != null){
				int length = (int) entity.getContentLength(); 
				data2 = toByteArray(entity.getContent());
			}

			hexDigest = requestHeaderSha1Hex(data1, requestHeaderHashSalt, data2);
		}catch(UnsupportedEncodingException e){
			// leave out
		}catch(IOException e){
			// leave out
		}catch(NoSuchAlgorithmException e){
			// leave out
		}catch(Exception e){
			// leave out
		}

		return hexDigest != null ? new Header[] { new BasicHeader(HEADER_KEY_Z_HASH, hexDigest) } : new Header[] {};
	}
	
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	/**
	 * Reads the stream to its end; the stream is not closed here.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);
		return output.toByteArray();
	}

	private static final int EOF = -1;
	/**
	 * Returns -1 when more than Integer.MAX_VALUE bytes were copied, though all of them were still
	 * written.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}
	
	public static long copyLarge(InputStream input, OutputStream output) throws IOException {
		return copyLarge(input, output, new byte[DEFAULT_BUFFER_SIZE]);
	}
	
	/**
	 * Copies until read returns -1; the caller supplies the buffer and keeps ownership of both
	 * streams.
	 */
	public static long copyLarge(InputStream input, OutputStream output, byte[] buffer) throws IOException {
		long count = 0;
		int n = 0;
		while (EOF != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/*
	 * =============================================================================================================================
	 * Response/Failure Processing
	 * =============================================================================================================================
	 */	
	
	final void extractAuthHeaders(Map<String, String> headers) {
		String zToken = headers.get(HEADER_KEY_Z_TOKEN);
		if (zToken != null) {
			if (!zToken.equals(AppCredentials.SHARED_INSTANCE.getSessionToken())) {				
				AppCredentials.SHARED_INSTANCE.setSessionToken(zToken);
			}
		}
	}
	
	/**
	 * Z-Time holds seconds, possibly fractional: "12.3456" gives Math.round(12345.6) = 12346 ms. A
	 * value that is not numeric makes Double.valueOf throw.
	 */
	final void extractSystemHeaders(Map<String, String> headers) {
		if (!ignoresResponseHash) {
		    	String serverTimeStr = headers.get(HEADER_KEY_Z_TIME); //Server time in seconds.
                if (serverTimeStr != null) {    
                    Double seconds = Double.valueOf(serverTimeStr);
                    long serverTime = Math.round(seconds * 1000); //Convert seconds to milliseconds.
                    ServerTimer.getInstance().setServerTime(serverTime);
                }
            }
	}
	
	/**
	 * Compares the exact value, so a missing or different X-Powered-By header gives false.
	 */
	final boolean isSomethingServer(Map<String, String> headers){
		String poweredBy = headers.get(HEADER_KEY_POWERED_BY);
		return poweredBy != null && poweredBy.equals(HEADER_VALUE_POWERED_BY);
	}

	/**
	 * A missing Z-Hash or any exception gives false; otherwise the body (empty if null), the salt
	 * and the Z-Time bytes are hashed and compared case-sensitively with the header.
	 */
	final boolean extractAndTestHashHeader(Map<String, String> headers, String body) {
		if (ignoresResponseHash) return true;
		boolean isValid = false;
		String hash = headers.get(HEADER_KEY_Z_HASH);		
		if (hash != null) {
			try {
				byte[] data1 = (body != null) ? body.getBytes("UTF8") : "".getBytes("UTF8");
				String timeStamp =  headers.get(HEADER_KEY_Z_TIME);
				byte[] zTimeData = (timeStamp != null) ? timeStamp.getBytes("UTF8") : null;

				String computedHash = responseHeaderSha1Hex(data1, responseHeaderHashSalt, zTimeData);
			
				isValid = hash.equals(computedHash);
			} catch (IOException e) {
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return isValid;
	}
	
	/**
	 * Transaction requests clear every non-persistable request from the queue and persist it; a
	 * blob request removes only itself, and only when it is not persistable.
	 */
	final void removeNPsFromQueue(APIRequest request){
		
		switch(request.getRequestType()){
			case RequestTypeTransaction:
			default:
			
				List<APIRequest> nonpersistentAPIRequests = new LinkedList<APIRequest>();
			
				synchronized(requestQueue){					
				Iterator<APIRequest> it = requestQueue.iterator();
				while (it.hasNext()) {
					// Matches are gathered and then removed together, since removing inside this
					// loop would break the iterator.
					APIRequest r = it.next();
					if (r.isPersistable() == false) {
						nonpersistentAPIRequests.add(r);
						}
					}
					requestQueue.removeAll(nonpersistentAPIRequests);
				}
				
				persistQueue();
				break;
				
			case RequestTypeBlob:
				if(!request.isPersistable()){
					removeElementFromQueue(request);
				}
				break;
		}
	}

	/**
	 * Null does nothing. Transaction queues drop the request and persist; blob maps remove a tag
	 * mapped to null, but only mark a live request inactive, leaving it in the map.
	 */
	final void removeElementFromQueue(APIRequest request) {

		if (request == null) {
			return;
		}
		
		switch (requestType) {
		case RequestTypeTransaction:
		default:
			synchronized (requestQueue) {
				requestQueue.remove(request);
			}
			persistQueue();
			break;
			
		case RequestTypeBlob:
			synchronized (requestMap) {
				String tag = request.getTag();

				if (this.requestMap.containsKey(tag) == true) {
					
					APIRequest request1 = this.requestMap.get(tag);

					if (request1 == null) {
						this.requestMap.remove(tag);
					} else {
						request1.setActive(false);
					}
				}
			}
			break;
		}
	}

	/**
	 * Marks the head inactive so the next drain sends it again, then moves the first
	 * non-persistable request to the front: [P1, P2, N1, N2] becomes [N1, P1, P2, N2].
	 */
	final void resetQueueRequest(APIRequest request) {

		switch (requestType) {
		case RequestTypeTransaction:
		default:
			synchronized (requestQueue) {
				// An empty queue has nothing to reset.
				if (requestQueue.size() < 1) {
					return;
				}

				APIRequest r = requestQueue.get(0);

				r.setActive(false);

				// Any requests that are not persistable are sent to the head
				// of queue immediately
				for (int i = 0; i < requestQueue.size(); i++) {
					APIRequest r2 = requestQueue.get(i);
					if (r2.isPersistable() == false) {
						if (i != 0) {
							requestQueue.remove(i);
							requestQueue.add(0, r2);
						}
						break;
					}
				}
			}
			break;
		case RequestTypeBlob:
			synchronized (requestMap) {
				// A blob request goes back into the map, inactive, only when its tag maps to
				// nothing, so an entry already there is kept.
				if (request != null && requestMap.get(request.getTag()) == null) {
					request.setActive(false);
					this.requestMap.put(request.getTag(), request);
				}
				break;
			}
		}
	}

}
