package com.meldelix.sdk.economy.core;

/**
 * Pairs a result with an error; either, both or neither may be null.
 */
public class TaskResult<T> {
	
	private T mResult;
	private MeldelixError mError;

	public TaskResult(T result, MeldelixError error) {
		mResult = result;
		mError = error;
	}

	public MeldelixError getError() {
		return mError;
	}
	
	public void setError(MeldelixError mError) {
		this.mError = mError;
	}

	public T getResult() {
		return mResult;
	}
	
	public void setResult(T result) {
		mResult = result;
	}
	
	/**
	 * Describes the error and the result; either may be null, as on most error paths.
	 */
	@Override
	public String toString() {
		String result = "TaskResult: "
				+ "error=" + mError + "\", "
				+ "result=" + "\"" + mResult + "\"";
		return result;
	}

}
