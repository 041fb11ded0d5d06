/*
 * Response handler for a push-send API call. On success it casts the result to a map and passes
 * it, with the response map, to handleResult, which takes no action; onFailure takes none either.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.APIClientResponseHandler;

import java.util.Map;

class PushSendResponseHandler extends APIClientResponseHandler 
{
	private SocialPushNotificationManager manager = null;
	private String eventName = "";

	PushSendResponseHandler(SocialPushNotificationManager pushNotificationManager2, String sent) 
	{
		manager = pushNotificationManager2;
		eventName = sent; 
	}

	@Override
	public void onSuccess(Object result, Map response) 
	{
		handleResult((Map<String, Object>)result, response);
	}

	@Override
	public void onFailure(com.meldelix.draw2.net.Error error, String response) 
	{
	}

	public void handleResult(Map<String, Object> result, Map<String, String> response) {
	}
}
