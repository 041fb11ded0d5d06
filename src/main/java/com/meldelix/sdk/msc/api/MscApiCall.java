/*
 * Wraps one named API method, its JSON arguments and a session. Synchronous execute builds a
 * {"method","args"} object, sends it through executeCalls as a one-element batch and takes the
 * response at index 0. The asynchronous execute posts work to MscTaskPool, which picks the ZDK or
 * MobileSDK network call from MSCManager.DEFAULT_SDK and hands it a result object shared with the
 * caller. The typed executeFor*Response methods layer response parsers on top of that path. Custom
 * writeObject and readObject store a version number, the method, the args as text and the session,
 * in that order.
 */
package com.meldelix.sdk.msc.api;

import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.services.BooleanResponseParser;
import com.meldelix.sdk.msc.api.services.IntegerResponseParser;
import com.meldelix.sdk.msc.api.services.StringResponseParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides the capability to construct, synchronously execute, asynchronously
 * execute, and serialize and deserialize Mobile API calls in Mobile Service
 * format.
 */
public class MscApiCall extends MscBaseApiCall implements Serializable {
	private static final long serialVersionUID = 5945669263199051270L;
	private static final String PARAM_METHOD   = "method";
	private static final String PARAM_ARGS     = "args";

	protected String     mMethod;
	protected JSONObject mParameters;
	/**
	 * Passed to every network call object built here; it changes only through the four-argument
	 * constructor or setImmediate.
	 */
	protected boolean    mIsImmediate = true;

	/**
	 * Written first by writeObject; readObject rejects any other value with an IOException.
	 */
	private static final int SERIALIZE_VERSION_1 = 1;

	/**
	 * Rejects a null or empty method name. Parameters and session are stored as given, even when
	 * null.
	 */
	public MscApiCall(String method, JSONObject parameters, MscSession session) {
		if (TextUtils.isEmpty(method))
			throw new IllegalArgumentException(
			  "method used to make Meldelix API call cannot be null");

		mMethod     = method;
		mParameters = parameters;
		mSession    = session;
	}

	public MscApiCall(String method, JSONObject parameters, MscSession session,
	  boolean isImmediate) {
		this(method, parameters, session);
		mIsImmediate = isImmediate;
	}

	public String getMethod() {
		return mMethod;
	}

	public JSONObject getParameters() {
		return mParameters;
	}

	/**
	 * For method "x" with args {"a":1}, this yields {"method":"x","args":{"a":1}}. A null
	 * mParameters leaves args out, since JSONObject.put with a null value removes the key. Returns
	 * null on JSONException.
	 */
	protected JSONObject constructCall() {
		JSONObject json = new JSONObject();

		try {
			json.put(PARAM_METHOD, mMethod);
			json.put(PARAM_ARGS, mParameters);
		}
		catch (JSONException e) {
			MscMeldelixLogger.log(Log.ERROR, "BaseApiCall",
			  "JSON execption constructing Meldelix API method call: " +
			  e.toString());
			json = null;
		}

		return json;
	}

	/**
	 * Blocks the caller until executeCalls returns. It is synchronized, so synchronized calls on
	 * the same instance run one at a time.
	 */
	public synchronized MscTaskResult<JSONObject> execute() {
		JSONObject       call     = constructCall();
		List<JSONObject> list     = new ArrayList<JSONObject>(1);

		list.add(call);

		MscTaskResult<JSONObject> result = executeCalls(list);

		// Extract the first (and only) call response

		JSONObject j = getCallResponse(result.getResult(), 0);
		// Any batch error is carried over unchanged and paired with the first response.
		return new MscTaskResult<JSONObject>(j, result.getError());
	}

	public synchronized MscTaskResult<JSONObject> executeWithResult(
	  MscResponseListener<JSONObject> listener) {
		JSONObject       call     = constructCall();
		List<JSONObject> list     = new ArrayList<JSONObject>();

		list.add(call);

		MscTaskResult<JSONObject> result = executeCalls(list);
		// Extract the first (and only) call response

		JSONObject j = getCallResponse(result.getResult(), 0);
		MscTaskResult<JSONObject> tmpTR = new MscTaskResult<JSONObject>(j, result.getError());

		// The listener runs on the caller's thread before this method returns. onSuccess is called
		// only when the error is null.
		if (null != listener) {
			if (null == tmpTR.getError()) {
				listener.onSuccess(tmpTR);
			}
			else {
				listener.onError(tmpTR.getError());
			}
		}

		return tmpTR;
	}

	public synchronized MscTaskResult<JSONObject> executeMSDK(MscTaskResult<JSONObject> result, MscResponseListener<JSONObject> mListener) {
	// Run the call through the Mobile SDK; the listener is called once the result is available

		MsdkNetworkCall task = new MsdkNetworkCall(mMethod, mParameters, mSession, mIsImmediate);
		// The network call receives the very object the caller passed in, and the method returns
		// that same reference, not a new result.
		task.execute(result, mListener);

		return result;
	}


	public synchronized MscTaskResult<JSONObject> executeForZDK(MscTaskResult<JSONObject> result,  MscResponseListener<JSONObject> mListener) {

		// Same hand-off as executeMSDK, but through ZdkNetworkCall.
		ZdkNetworkCall task = new ZdkNetworkCall(mMethod, mParameters, mSession, mIsImmediate);
		task.execute(result, mListener);

		return result;
	}

	public synchronized MscTaskResult<JSONObject> execute(
	  final MscResponseListener<JSONObject> listener) {
		// Runs the call on a background thread through the SDK chosen in MSCManager
		final MscTaskResult<JSONObject> result = new MscTaskResult<JSONObject>(null, null);
		MscTaskPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {

				  if (MSCManager.DEFAULT_SDK == MSCManager.API_SDK.ZDK) {
					executeForZDK(result, listener);
				} else if (MSCManager.DEFAULT_SDK == MSCManager.API_SDK.MobileSDK) {
					executeMSDK(result, listener);
				} else {
				  	MscMeldelixLogger.log(Log.ERROR, "BaseApiCall","No valid API_SDK set in MscManager. Will failover to MobileSDK as a default!");
				  	executeMSDK(result, listener);
				  }

			}
		});

		return result;
	}

	protected static MscApiCall deserialize(byte[] serializedTask) {
		// Returns null when the bytes cannot be read or name an unknown class.
		MscApiCall task = null;
		try {
			task = (MscApiCall) MscSerializationUtils.deserialize(
			  serializedTask);
		}
		catch (IOException e) {
			MscMeldelixLogger.log(Log.ERROR, "BaseApiCall",
			  "IOException deserializing RequestTask: " + e.toString());
		} catch (ClassNotFoundException e) {
			MscMeldelixLogger.log(Log.ERROR, "BaseApiCall",
			  "ClassNotFoundException deserializing RequestTask: " +
			  e.toString());
		}
		return task;
	}

	/**
	 * @return byte array that represents this object serialized
	 */
	protected byte[] serialize() {
		// Returns null instead of throwing when serialization fails, so callers need a null check.
		byte[] serializedBytes = null;
		try {
			serializedBytes = MscSerializationUtils.serialize(this);
		} catch (IOException e) {
			MscMeldelixLogger.log(Log.ERROR, "BaseApiCall",
			  "IOException serializing MscApiCall: " + e.toString());
		}
		return serializedBytes;
	}

	/**
	 * Stores args as JSON text, which readObject parses back into a JSONObject. The write order
	 * must match the read order in readObject.
	 */
	private void writeObject(ObjectOutputStream out)
	  throws IOException {
		try {
			// Write out version number
			out.writeInt(SERIALIZE_VERSION_1);

			out.writeObject(mMethod);
			out.writeObject(
			  (mParameters != null ? mParameters.toString() : null));
			out.writeObject(mSession);
		} catch (RuntimeException e) {
			throw new IOException("Unable to write MscApiCall " + e.toString());
		}
	}

	/**
	 * Runtime failures, unknown classes and unparsable JSON text are all rethrown as IOException.
	 * A null args string leaves mParameters untouched.
	 */
	private void readObject(ObjectInputStream in)
	  throws IOException {
		try {
			// Read in version number
			int version = in.readInt();
			if (version != SERIALIZE_VERSION_1)
				throw new IOException("Unexpected object version " + version);

			try {
				mMethod = (String) in.readObject();

				String jsonString = (String) in.readObject();
				if (jsonString != null)
					mParameters = new JSONObject (jsonString);

				mSession = (MscSession) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(
				  "Unable to deserialize MscApiCall " + e);
			} catch (JSONException e) {
				throw new IOException(
				  "Unable to parse JSON MscApiCall " + e);
			}
		} catch (RuntimeException e) {
			throw new IOException("Unable to read MscApiCall " + e.toString());
		}
	}

	/**
	 * Runs through the asynchronous execute. On success the JSON result is converted by a
	 * BooleanResponseParser built with false, receiving the log tag "BaseApiCall" and methodName.
	 * Parse errors go to the caller's onError. With a null listener the call still runs, but its
	 * outcome is dropped.
	 */
	public void executeForBooleanResponse(
	  final MscResponseListener<Boolean> listener, final String methodName) {
		execute(new MscResponseListener<JSONObject>() {
			@Override
			public void onSuccess(MscTaskResult<JSONObject> result) {
				if (listener != null) {
					BooleanResponseParser parser =
					  new BooleanResponseParser(false);
					MscTaskResult<Boolean> parsedResults = parser.getResult(
					  "BaseApiCall", methodName, result);
					if (parsedResults.getError() == null)
						listener.onSuccess(parsedResults);
					else
						listener.onError(parsedResults.getError());
				}
			}

			@Override
			public void onError(MscMeldelixError error) {
				if (listener != null)
					listener.onError(error);
			}
		});
	}

	/**
	 * Same pattern as executeForBooleanResponse, parsing to a String with a StringResponseParser
	 * built with null.
	 */
	public void executeForStringResponse(
	  final MscResponseListener<String> listener, final String methodName) {
		execute(new MscResponseListener<JSONObject>() {
			@Override
			public void onSuccess(MscTaskResult<JSONObject> result) {
				if (listener != null) {
					StringResponseParser parser =
					  new StringResponseParser(null);
					MscTaskResult<String> parsedResults = parser.getResult(
					  "BaseApiCall", methodName, result);
					if (parsedResults.getError() == null)
						listener.onSuccess(parsedResults);
					else
						listener.onError(parsedResults.getError());
				}
			}

			@Override
			public void onError(MscMeldelixError error) {
				if (listener != null)
					listener.onError(error);
			}
		});
	}

	/**
	 * Same pattern as executeForBooleanResponse, parsing to an Integer with an
	 * IntegerResponseParser built with null.
	 */
	public void executeForIntegerResponse(
	  final MscResponseListener<Integer> listener, final String methodName) {
		execute(new MscResponseListener<JSONObject>() {
			@Override
			public void onSuccess(MscTaskResult<JSONObject> result) {
				if (listener != null) {
					IntegerResponseParser parser =
					  new IntegerResponseParser(null);
					MscTaskResult<Integer> parsedResults = parser.getResult(
					  "BaseApiCall", methodName, result);
					if (parsedResults.getError() == null)
						listener.onSuccess(parsedResults);
					else
						listener.onError(parsedResults.getError());
				}
			}

			@Override
			public void onError(MscMeldelixError error) {
				if (listener != null)
					listener.onError(error);
			}
		});
	}

	/**
	 * @return true if the API request should run immediately or false if the
	 *         request can be delayed
	 */
	public boolean isImmediate() {
		return mIsImmediate;
	}
/**
 * <p>Set this to false if the API call (such as an analytics call) can be safely delayed
 * </p>
 * @param isImmediate set this to false if the API call (such as an analytics call) can be safely delayed
 */
	public void setImmediate(boolean isImmediate) {
		mIsImmediate = isImmediate;
	}

}
