/*
 * Runs an OMGTask against "mobile_controller/server_time" whose stream result is always null, then
 * answers a WebView callback once the task completes. On completion it parses the stored query
 * string as JSON, drops its "fn" key, and sets "args" to the stored object. It then loads that
 * JSON into OMGP.nb.jsCallback through a javascript: URL. Instances are made only through run.
 */
package com.meldelix.draw2.net;

import android.webkit.WebView;

import com.meldelix.core.util.Log;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UselessTask extends OMGTask<String>{



	WebView mWebView;
	JSONObject mObj;
	String mQuery;

	private UselessTask(WebView webView, JSONObject obj, String query){
		this.mWebView = webView;
		this.mObj = obj;
		this.mQuery = query;
	}

	@Override
	protected String processStream(InputStream pStream){
		return null;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String string){
		super.onPostExecute(string);

		try{
			// If mQuery is not valid JSON, the JSONException is caught and printed, and no
			// callback reaches the page.
			JSONObject t = new JSONObject(this.mQuery);
			t.remove("fn");
			t.put("args", this.mObj);
			Log.d("JS", "javascript:OMGP.nb.jsCallback("+t+")");
			mWebView.loadUrl( "javascript:OMGP.nb.jsCallback("+t+")" );
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void run(WebView w, JSONObject obj, String str){
		new UselessTask( w, obj, str ).execute("mobile_controller/server_time");
	}
	
}
