/*
 * Callback contract through which the MRAID web view and its chrome client pass ad requests to the
 * host app: closing, expanding, opening links, showing views, loading contacts and photos, playing
 * video and reporting. In MRAIDWebChromeClient the boolean from showView decides whether a custom
 * view is kept or at once reported hidden to the web view.
 */
package com.meldelix.sdk.zap.mraid;

import android.view.View;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface MRAIDDelegate {

	void close(MRAIDWebView mraidView);
	boolean expand(MRAIDWebView mraidView);
	void useCustomClose(MRAIDWebView mraidView, boolean useCustomClose);
	void openMRAID(MRAIDWebView mraidView, String location);
	void openURL(MRAIDWebView mraidView, String location);
	boolean showView(MRAIDWebView mraidView, View view);
	void hideView(MRAIDWebView mraidView, View view);
	void onFailedToLoad(MRAIDWebView mraidView);
	void getContacts(MRAIDWebView mraidView, int offset, int limit, GetContactsCallback callback);
	void getContactPhotos(MRAIDWebView mraidView, List<String> contactIds, GetContactPhotosCallback callback);
	boolean showFacebookRequestDialog(Map<String, String> params, FacebookRequestDialogCallback callback);
	void report(MRAIDWebView mraidView, String stage, JSONObject report);
	void onLoaded(MRAIDWebView mraidView);
	void toast(MRAIDWebView mraidView, String msg, int duration);
	void collapse(MRAIDWebView mraidView);
	MRAIDSupportedFeatures getSupportedFeatures(MRAIDWebView mraidView);
	boolean playVideo(MRAIDWebView mraidView, String videoUrl, PlayVideoCallback callback);
	void credit(MRAIDWebView mraidView, String paramString1, String paramString2);
	void proceed(MRAIDWebView mraidView);

	interface FacebookRequestDialogCallback {
		void onComplete(String completionStatus, List<String> fbIdsSelected, String error);
	}

	interface GetContactPhotosCallback {
		/**
		 * Takes one photo at a time; onComplete marks the end of the batch.
		 */
		void onLoadedContactPhoto(MRAIDContactPhoto photo);
		void onComplete();
	}

	interface GetContactsCallback {
		/**
		 * Each batch carries its offset and whether more contacts remain; onComplete carries the
		 * total count.
		 */
		void onLoadedContacts(List<MRAIDContact> contacts, int offset, boolean hasMore);
		void onComplete(int totalNumberOfContacts);
	}

	interface PlayVideoCallback {
		void onComplete(boolean finishedPlaying, String actionCancelled);
	}
}
