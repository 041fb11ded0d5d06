/*
 * Wraps a setAttributes response, or an explicit data, error code and message triple, and always
 * reports that the call may be retried.
 */
package com.meldelix.sdk.zap.adengine;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;

public class SetAttributesResult extends AdEngineResult
{
	public SetAttributesResult(SimpleHttpResponse response) 
	{
		super(response);
	}
	
	public SetAttributesResult(Object data, String errorCode, String errorMessage) 
	{
		super(data, errorCode, errorMessage);
	}

	public boolean shouldRetry()
	{
		return true;
	}
}
