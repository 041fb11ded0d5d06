/*
 * Represents one named API method call with JSON arguments and an optional session, and runs it
 * through the base class's executeCalls as a single-element batch. Its answer is taken from
 * position 0 of the response's calls array and paired with any error in a TaskResult. It can run
 * synchronously, synchronously with a listener, or on TaskPool with a listener called from that
 * task. It also round-trips through Java serialization in a versioned custom format that stores
 * the arguments as JSON text.
 */
package com.meldelix.sdk.economy.core;

import android.text.TextUtils;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCall extends BaseApiCall implements Serializable {

	private static final long serialVersionUID = 5945669263199051270L;
	private static final int SERIALIZE_VERSION_1 = 1;

	private String mMethod;
	private JSONObject mParameters;

	/**
	 * An empty method string is rejected just as null is, since TextUtils.isEmpty covers both;
	 * parameters and session may be null.
	 */
	public ApiCall(String method, JSONObject parameters, Session session) {
		if (TextUtils.isEmpty(method)) {
			throw new IllegalArgumentException(
					"method used to make Meldelix API call cannot be null");
		}

		mMethod = method;
		mParameters = parameters;
		mSession = session;
	}

	public String getMethod() {
		return mMethod;
	}

	public JSONObject getParameters() {
		return mParameters;
	}

	/**
	 * Builds the single call object as method plus args; a null parameters object leaves out the
	 * args key, because JSONObject.put with a null value removes the name, and a JSONException is
	 * logged and turned into a null return instead of being thrown.
	 */
	protected JSONObject constructCall() {
		JSONObject call = new JSONObject();

		try {
			call.put("method", mMethod);
			call.put("args", mParameters);
		} catch (JSONException jsonException) {
			EconomyLog.e(LOG_TAG,
					"JSON execption constructing Meldelix API method call: "
							+ jsonException.toString());
			call = null;
		}

		return call;
	}

	/**
	 * Runs the call on the calling thread and hands the result to the listener before returning
	 * it; all three execute paths lock this instance, so they are serialised against each other.
	 */
	protected synchronized TaskResult<JSONObject> executeWithResult(
			final ResponseListener<JSONObject> responseListener) {
		// Construct call - method and args
		JSONObject call = constructCall();

		// Execute call
		List<JSONObject> calls = new ArrayList<JSONObject>();
		calls.add(call);
		TaskResult<JSONObject> multiCallResult = executeCalls(calls);
		// Index 0 is taken because exactly one call was sent; when the batch failed its result is
		// null, getCallResponse returns null, and only the error is carried forward.
		JSONObject callResponse = getCallResponse(multiCallResult.getResult(),
				0);
		TaskResult<JSONObject> result = new TaskResult<JSONObject>(
				callResponse, multiCallResult.getError());

		// Call response listener
		responseListener.onComplete(result);

		// Return Response
		return result;
	}

	/**
	 * Same flow without a listener; the asynchronous overload's task calls this.
	 */
	protected synchronized TaskResult<JSONObject> execute() {
		// Construct call - method and args
		JSONObject call = constructCall();

		// Execute call
		List<JSONObject> calls = new ArrayList<JSONObject>();
		calls.add(call);
		TaskResult<JSONObject> multiCallResult = executeCalls(calls);
		JSONObject callResponse = getCallResponse(multiCallResult.getResult(),
				0);
		TaskResult<JSONObject> result = new TaskResult<JSONObject>(
				callResponse, multiCallResult.getError());

		return result;
	}

	/**
	 * Returns at once: the lock is held only while the task is handed to TaskPool, and the
	 * listener runs on the thread that executes the task, not on the caller's.
	 */
	public synchronized void execute(final ResponseListener<JSONObject> responseListener) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				TaskResult<JSONObject> result = execute();
				responseListener.onComplete(result);
			}

		};
		TaskPool.INSTANCE.execute(task);
	}

	/**
	 * Deserializes a ApiCall instance using Java serialization
	 * 
	 * @param data
	 *            An array of bytes representing a serialized ApiCall to
	 *            instantiate
	 * @return An instance of a ApiCall
	 */
	protected static ApiCall deserialize(byte[] data) {

		// Both failure kinds are logged and mapped to a null return, so callers must check for
		// null; a null array also yields null because SerializationUtils returns null for it.
		ApiCall instance = null;

		try {
			instance = (ApiCall) SerializationUtils.deserialize(data);
		} catch (IOException ioException) {
			EconomyLog.e(LOG_TAG, "IOException deserializing RequestTask: "
					+ ioException.toString());
			instance = null;
		} catch (ClassNotFoundException cnfException) {
			EconomyLog
					.e(LOG_TAG,
							"ClassNotFoundException deserializing RequestTask: "
									+ cnfException.toString());
			instance = null;
		}

		return instance;
	}

	/**
	 * Serializes a ApiCall instance using Java serialization
	 * 
	 * @return An array of bytes representing a serialized ApiCall
	 */
	protected byte[] serialize() {
		// Stays null if writing fails, so null is the failure signal to callers.
		byte[] data = null;

		try {
			data = SerializationUtils.serialize(this);
		} catch (IOException ioException) {
			EconomyLog.e(LOG_TAG, "IOException serializing ApiCall: "
					+ ioException.toString());
		}

		return data;
	}

	/**
	 * Writes a version int, the method, the parameters as JSON text (JSONObject is not
	 * Serializable) or null, then the session. mSession lives in BaseApiCall, which is not
	 * Serializable, so default serialization would skip it and it is written here explicitly.
	 * Runtime failures are rethrown as IOException so callers see one failure type.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			out.writeInt(SERIALIZE_VERSION_1);

			out.writeObject(mMethod);
			if (mParameters != null) {
				out.writeObject(mParameters.toString());
			} else {
				out.writeObject(null);
			}
			out.writeObject(mSession);
		} catch (RuntimeException re) {
			throw new IOException("Unable to write ApiCall " + re.toString());
		}
	}

	/**
	 * Reads fields in the order writeObject wrote them and refuses any version other than 1.
	 * Because BaseApiCall is not Serializable, its no-argument constructor runs during
	 * deserialization, so mIsCancelled starts out false.
	 */
	private void readObject(ObjectInputStream in) throws IOException {
		try {
			int version = in.readInt();
			if (version != SERIALIZE_VERSION_1) {
				throw new IOException("Unexpected object version " + version);
			}

			try {
				mMethod = (String) in.readObject();
				String paramJsonString = (String) in.readObject();
				if (paramJsonString != null) {
					// A null string leaves mParameters null, matching the null written by
					// writeObject.
					mParameters = new JSONObject(paramJsonString);
				}
				mSession = (Session) in.readObject();
			} catch (ClassNotFoundException cnfe) {
				throw new IOException("Unable to deserialize ApiCall " + cnfe);
			} catch (JSONException jsone) {
				throw new IOException("Unable to parse JSON ApiCall " + jsone);
			}
		} catch (RuntimeException re) {
			throw new IOException("Unable to read ApiCall " + re.toString());
		}
	}
}
