/*
 * Describes the auth plugin's registerDevice request, which sends only a password and parses the
 * reply into a RegisterDeviceResult. In the authorization flow the stored device id is passed as
 * that password.
 */
package com.meldelix.sdk.zap.auth;

import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.service.ApiCall;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceCall extends ApiCall<RegisterDeviceResult>
{	
	private static final String PLUGIN = "auth";
	private static final String METHOD = "registerDevice";
	
	interface RegisterDeviceCallParameter 
	{
		String Password = "password";
	}
	
	private final String mPassword;
	
	public RegisterDeviceCall(String password)
	{
		super(PLUGIN, METHOD);
		mPassword = password;
	}

	@Override
	public JSONObject getParameters() throws JSONException
	{
		// No base parameters are merged in; the body is just the password key.
		final JSONObject result = new JSONObject();
		
		result.put(RegisterDeviceCallParameter.Password, mPassword);

		return result;
	}
	
	@Override
	public RegisterDeviceResult createResult(SimpleHttpResponse response) 
	{
		return new RegisterDeviceResult(response);
	}
}
