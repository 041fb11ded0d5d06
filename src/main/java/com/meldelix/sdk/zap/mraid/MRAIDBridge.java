/*
 * Links a web view's page to native code in both directions. Inbound, overrideUrlLoading splits a
 * URL into scheme and host and offers it to the mraid, mraidext and mraidinternal handlers in
 * turn; each handler turns it into delegate, web view or cache calls. Outbound, sendCommand loads
 * a javascript: URL that calls window.mraidbridge, and sendData wraps asynchronous results from
 * the callback classes into fireEvent calls. Two enable flags gate whole schemes, and the ready
 * flag gates every outbound call.
 */
package com.meldelix.sdk.zap.mraid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MRAIDBridge {

   private static final String LOG_TAG = MRAIDBridge.class.getSimpleName();

   /**
    * Package-visible so the callback classes can post runnables to it. The delegate and cache are
    * looked up from it on each command rather than being held here.
    */
   final MRAIDWebView mWebView;

   /**
    * While false, mraidext URLs are still reported as handled but perform nothing.
    */
   private boolean mExtensionEnabled;
   /**
    * While false, mraidinternal URLs are still reported as handled but perform nothing.
    */
   private boolean mInternalEnabled;
   /**
    * Until this is true, sendCommand silently drops every outbound call; nothing is queued for
    * later.
    */
   private boolean mIsReady;

   /**
    * Everything starts disabled, so no JavaScript is sent and no extension or internal command
    * runs until the owner turns them on.
    */
   MRAIDBridge(final MRAIDWebView webView) {
      mExtensionEnabled = false;
      mInternalEnabled = false;
      mIsReady = false;
      mWebView = webView;
   }

   boolean isExtensionEnabled() {
      return mExtensionEnabled;
   }

   void setExtensionEnabled(final boolean enabled) {
      mExtensionEnabled = enabled;
   }

   boolean isInternalEnabled() {
      return mInternalEnabled;
   }

   void setInternalEnabled(final boolean enabled) {
      mInternalEnabled = enabled;
   }

   void setReady(final boolean isReady) {
      mIsReady = isReady;
   }

   boolean overrideUrlLoading(final String urlString) {
      final Uri uri = Uri.parse(urlString);
      final String scheme = uri.getScheme();
      final String command = uri.getHost();

      // Each handler checks only its own scheme, so at most one of them can return true; the later
      // ones run only while nothing has matched.
      boolean didHandleCommand = handleCommand(scheme, command, uri);
      if (!didHandleCommand) {
         // Custom extension
         didHandleCommand = handleExtensionCommand(scheme, command, uri);
      }
      if (!didHandleCommand) {
         // Custom internal
         didHandleCommand = handleInternalCommand(scheme, command, uri);
      }
      // nativeCallComplete is sent after every consumed URL, including those swallowed by a
      // disabled scheme. It is dropped like any other command if the bridge is not ready.
      if (didHandleCommand) {
         sendCommand(MRAIDBridge$MRAIDBridgeOutboundCommand.NativeCallComplete);
      }
      return didHandleCommand;
   }

   /**
    * Sends height first and then width, each quoted as a JavaScript string, followed by the
    * literal 'false'. Example: a 1920 by 1080 display produces
    * setExpandProperties('1920','1080','false').
    */
   void sendExpandedProperties(final Context context) {
      sendCommand(
            MRAIDBridge$MRAIDBridgeOutboundCommand.SetExpandedProperties,
            "'" + context.getResources().getDisplayMetrics().heightPixels + "'",
            "'" + context.getResources().getDisplayMetrics().widthPixels + "'",
            "'false'");
   }

   /**
    * The event is inserted into the script verbatim, so the caller must pass a valid JavaScript
    * expression, such as a quoted string.
    */
   void sendChangeEvent(final String event) {
      sendCommand(MRAIDBridge$MRAIDBridgeOutboundCommand.FireChangeEvent, event);
   }

   /**
    * Builds an object of the form {"callbackId": id, "data": value}, whose JSON text becomes the
    * second fireEvent argument as an object literal. Example:
    * fireEvent('cacheGetCompletedEvent',{"callbackId":"7","data":"abc"}).
    */
   void sendData(final String action, final String data, final String callbackId) {
      final String actionJS = encodeAndQuoteAsJavascriptParameter(action);
      final JSONObjectBuilder jsonObject = new JSONObjectBuilder();
      jsonObject.put(MRAIDBridge$MRAIDBridgeParameter.CallbackId, callbackId);
      jsonObject.put(MRAIDBridge$MRAIDBridgeParameter.Data, data);
      sendCommand(MRAIDBridge$MRAIDBridgeOutboundCommand.FireEvent, actionJS, jsonObject.toString());
   }

   /**
    * Same envelope as the String overload, but the data is nested as a JSON object instead of a
    * string.
    */
   void sendData(final String action, final JSONObject data, final String callbackId) {
      final String actionJS = encodeAndQuoteAsJavascriptParameter(action);
      final JSONObjectBuilder jsonObject = new JSONObjectBuilder();
      jsonObject.put(MRAIDBridge$MRAIDBridgeParameter.CallbackId, callbackId);
      jsonObject.put(MRAIDBridge$MRAIDBridgeParameter.Data, data);
      sendCommand(MRAIDBridge$MRAIDBridgeOutboundCommand.FireEvent, actionJS, jsonObject.toString());
   }

   /**
    * The cast selects the varargs overload with a null array rather than an array holding one
    * null, which makes the call render with empty parentheses.
    */
   void sendCommand(final String command) {
      sendCommand(command, (String [])null);
   }

   /**
    * Parameters are joined with commas without any escaping, so each one must already be a
    * JavaScript literal. Example: command fireChangeEvent with parameter 'expanded' loads
    * javascript:window.mraidbridge.fireChangeEvent('expanded').
    */
   void sendCommand(final String command, final String ... params) {
      if (mIsReady) {
         final String paramsString = params == null || params.length == 0 ? "" : TextUtils.join(",", params);
         final String urlString = "javascript:window.mraidbridge." + command + "(" + paramsString + ")";
         mWebView.loadUrl(urlString);
      }
   }

   private MRAIDDelegate getDelegate() {
      return mWebView.getDelegate();
   }

   /** Handles the 'mraid' scheme commands.
    *
    * @param scheme The URI scheme string.
    * @param command The command string.
    * @param uri The URI.
    *
    * @return True if the scheme was 'mraid', false otherwise.
    */
   private boolean handleCommand(final String scheme, final String command, final Uri uri) {
      boolean didHandleCommand = false;
      if (MRAIDBridge$MRAIDBridgeScheme.Mraid.equals(scheme)) {
         // Set as soon as the scheme matches, so unknown mraid hosts are consumed too.
         didHandleCommand = true;
         if (MRAIDBridge$MRAIDBridgeInboundCommand.Close.equals(command)) {
            // close collapses an expanded view back to Default; in any other state it closes the
            // view entirely.
            final boolean isExpanded = mWebView.getViewState() == MRAIDWebView.ViewState.Expanded;
            if (isExpanded) {
               // Collapse
               getDelegate().collapse(mWebView);
               mWebView.setViewState(MRAIDWebView.ViewState.Default);
            } else {
               // Close
               getDelegate().close(mWebView);
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Expand.equals(command)) {
            // Expansion is honored only for an inline placement in its default state; any other
            // combination ignores the request without logging.
            if (mWebView.getPlacementType() == MRAIDWebView.PlacementType.Inline &&
                  mWebView.getViewState() == MRAIDWebView.ViewState.Default) {
               final String url = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.URL);
               // Without a url this is a one-part expand, and the state becomes Expanded only if
               // the delegate returns true. With a url, openMRAID is called and the view state is
               // left unchanged here.
               if (TextUtils.isEmpty(url)) {
                  final boolean didExpand = getDelegate().expand(mWebView);
                  if (didExpand) {
                     mWebView.setViewState(MRAIDWebView.ViewState.Expanded);
                  } else {
                     Log.w(LOG_TAG, "mraid.expand (1-part) not handled by delegate");
                  }
               } else {
                  // Expand with the given mraid URL
                  getDelegate().openMRAID(mWebView, url);
               }
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Open.equals(command)) {
            final String url = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.URL);
            if (!TextUtils.isEmpty(url)) {
               getDelegate().openURL(mWebView, url);
            } else {
               Log.e(LOG_TAG, "mraid.open called with empty url");
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.UseCustomClose.equals(command)) {
            final String shouldUseCustomCloseString = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.ShouldUseCustomClose);
            // parseBoolean yields true only for the text true in any letter case; a missing or
            // different value means false.
            final boolean shouldUseCustomClose = Boolean.parseBoolean(shouldUseCustomCloseString);
            getDelegate().useCustomClose(mWebView, shouldUseCustomClose);
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.PlayVideo.equals(command)) {
            final String videoUrl = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.URL);
            // The callback is built before the URL is checked, so every failure path reports to
            // the page through the same fireVideoCompletedEvent.
            final MRAIDBridge$MRAIDBridgePlayVideoCallback callback = new MRAIDBridge$MRAIDBridgePlayVideoCallback(this);
            if (!TextUtils.isEmpty(videoUrl)) {
               final boolean didPlayVideo = getDelegate().playVideo(mWebView, videoUrl, callback);
               // A false return means playback never started, so failure is reported at once
               // instead of waiting for the callback.
               if (!didPlayVideo) {
                  Log.w(LOG_TAG, "Delegate did not handle mraid.playVideo " + videoUrl);
                  callback.onComplete(false, "Delegate did not playVideo");
               }
            } else {
               Log.w(LOG_TAG, "mraid.playVideo called with invalid url " + videoUrl);
               callback.onComplete(false, "URL was empty");
            }
         }
      }
      return didHandleCommand;
   }

   /** Handles the 'mraidext' scheme commands.
    *
    * @param scheme The URI scheme string.
    * @param command The command string.
    * @param uri The URI.
    *
    * @return True if the scheme was 'mraidext', false otherwise.
    */
   private boolean handleExtensionCommand(final String scheme, final String command, final Uri uri) {
      boolean didHandleCommand = false;
      if (MRAIDBridge$MRAIDBridgeScheme.MraidExternal.equals(scheme)) {
         didHandleCommand = true;
         // A disabled extension still returns true, so overrideUrlLoading reports the URL as
         // handled and sends nativeCallComplete even though nothing ran.
         if (!mExtensionEnabled) {
            return didHandleCommand;
         }
         if (MRAIDBridge$MRAIDBridgeInboundCommand.Start.equals(command)) {
            mWebView.onStart();
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.FailedToStart.equals(command)) {
            mWebView.onFailedToStart();
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Credit.equals(command)) {
            // Credit with the provided payload
            final String payload = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Payload);
            final String signature = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Signature);
            // Payload and signature are passed as read from the query; either may be null when
            // absent.
            getDelegate().credit(mWebView, payload, signature);
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Finish.equals(command)) {
            // Close
            getDelegate().close(mWebView);
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Toast.equals(command)) {
            // Show toast message
            final String message = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Message);
            // A missing or non-numeric duration parses to 0, which the check below rejects.
            // Example: duration=abc gives 0 and only an error log.
            final int duration = parseIntSafe(uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Duration));
            if (!TextUtils.isEmpty(message) && duration > 0) {
               getDelegate().toast(mWebView, message, duration);
            } else {
               Log.e(LOG_TAG, "mraid_ext.toast called invalid message " + message + " or duration " + duration);
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Report.equals(command)) {
            // Generic reporting call back
            final String type = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Type);
            if (!TextUtils.isEmpty(type)) {
               JSONObject reportParams = null;
               final String paramsString = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Params);
               if (!TextUtils.isEmpty(paramsString)) {
                  try {
                     reportParams = new JSONObject(paramsString);
                  }catch (JSONException e) {
                     Log.e(LOG_TAG, "Exception parsing mraid_ext.report parameters " + paramsString, e);
                  }
               }
               // An absent or unparseable params value falls back to an empty object, so the
               // delegate always receives a non-null JSONObject.
               if (reportParams == null) {
                  reportParams = new JSONObject();
               }
               getDelegate().report(mWebView, type, reportParams);
            } else {
               Log.e(LOG_TAG, "mraid_ext.report called empty type");
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.Proceed.equals(command)) {
            getDelegate().proceed(mWebView);
         }
      }
      return didHandleCommand;
   }

   /** Handles the 'mraidinternal' scheme commands.
    *
    * @param scheme The URI scheme string.
    * @param command The command string.
    * @param uri The URI.
    *
    * @return True if the scheme was 'mraidinternal', false otherwise.
    */
   private boolean handleInternalCommand(final String scheme, final String command, final Uri uri) {
      boolean didHandleCommand = false;
      if (MRAIDBridge$MRAIDBridgeScheme.MraidInternal.equals(scheme)) {
         didHandleCommand = true;
         // As with the extension scheme, a disabled internal scheme is consumed and answered with
         // nativeCallComplete but runs no command.
         if (!mInternalEnabled) {
            return didHandleCommand;
         }
         if (MRAIDBridge$MRAIDBridgeInboundCommand.CacheGet.equals(command)) {
            final MRAIDCache cache = mWebView.getCache();
            final String callbackId = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.CallbackId);
            final String key = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Key);
            // A lookup needs a cache, a key and a callback ID. If only the callback ID is usable,
            // the page still gets a null reply so its caller is not left waiting. Without a
            // callback ID no reply can be addressed.
            if (cache != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(callbackId)) {
               cache.cacheGet(mWebView.getContext(), key, new MRAIDBridge$MRAIDBridgeCacheGetCallback(this, callbackId));
            } else if (!TextUtils.isEmpty(callbackId)) {
               if (cache == null) {
                  Log.w(LOG_TAG, "mraid_internal.cacheGet called but the cache is null");
               } else {
                  Log.w(LOG_TAG, "mraid_internal.cacheGet called with invalid key " + key);
               }
               // Respond with a null value
               new MRAIDBridge$MRAIDBridgeCacheGetCallback(this, callbackId).onComplete(null);
            } else {
               Log.e(LOG_TAG, "mraid_internal.cacheGet called with no callbackId");
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.CacheSet.equals(command)) {
            final MRAIDCache cache = mWebView.getCache();
            final String key = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Key);
            final String value = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Value);
            // An empty value is rejected rather than stored. cacheSet sends no reply to the page
            // in either case.
            if (cache != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
               cache.cacheSet(mWebView.getContext(), key, value);
            } else {
               if (cache == null) {
                  Log.w(LOG_TAG, "mraid_internal.cacheSet called but the cache is null");
               } else {
                  Log.w(LOG_TAG, "mraid_internal.cacheSet called with invalid key " + key + " or value " + value);
               }
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.CacheRemove.equals(command)) {
            final MRAIDCache cache = mWebView.getCache();
            final String key = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Key);
            if (cache != null && !TextUtils.isEmpty(key)) {
               cache.cacheRemove(mWebView.getContext(), key);
            } else {
               if (cache == null) {
                  Log.w(LOG_TAG, "mraid_internal.cacheRemove called but the cache is null");
               } else {
                  Log.w(LOG_TAG, "mraid_internal.cacheRemove called with invalid key " + key);
               }
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.GetContacts.equals(command)) {
            // A negative offset is clamped to 0, and maxContacts must be positive. Example:
            // offset=-5 becomes 0. A missing maxContacts parses to 0 and is answered through
            // onComplete(0), meaning no contacts, totalContacts 0 and hasMore false.
            int offset = parseIntSafe(uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Offset));
            final int maxContacts = parseIntSafe(uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.MaxContacts));
            final String callbackId = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.CallbackId);
            if (offset < 0) {
               offset = 0;
            }
            if (maxContacts > 0 && !TextUtils.isEmpty(callbackId)) {
               final MRAIDBridge$MRAIDBridgeGetContactsCallback callback = new MRAIDBridge$MRAIDBridgeGetContactsCallback(this, callbackId);
               getDelegate().getContacts(mWebView, offset, maxContacts, callback);
            } else if (!TextUtils.isEmpty(callbackId)) {
               Log.w(LOG_TAG, "mraid_internal.getContacts called with invalid maxContacts " + maxContacts);
               // Respond with totalContacts=0
               new MRAIDBridge$MRAIDBridgeGetContactsCallback(this, callbackId).onComplete(0);
            } else {
               Log.e(LOG_TAG, "mraid_internal.getContacts called with no callbackId");
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.GetContactPhotos.equals(command)) {
            final String contactIdsJSON = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.ContactIds);
            final String callbackId = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.CallbackId);
            final List<String> contactIds = new ArrayList<String>();
            // Convert the JSONArray of contact IDs to a list of strings
            try {
               // A missing parameter becomes an empty string, which fails to parse and leaves the
               // list empty. Entries are read with optString and empty ones are skipped. Example:
               // ["12","",34] becomes 12 and 34.
               final JSONArray array = new JSONArray(contactIdsJSON == null ? "" : contactIdsJSON);
               for (int i = 0; i < array.length(); i++) {
                  final String id = array.optString(i);
                  if (!TextUtils.isEmpty(id)) {
                     contactIds.add(id);
                  }
               }
            } catch (JSONException e) {
               Log.e(LOG_TAG, "Exception parsing mraid.getContactPhotos contactIds " + contactIdsJSON, e);
            }
            // The delegate is asked only when there is at least one ID and a callback ID; the
            // other two branches only log.
            if (contactIds.size() > 0 && !TextUtils.isEmpty(callbackId)) {
               final MRAIDBridge$MRAIDBridgeGetContactPhotosCallback callback = new MRAIDBridge$MRAIDBridgeGetContactPhotosCallback(this, callbackId, contactIds);
               getDelegate().getContactPhotos(mWebView, contactIds, callback);
            } else if (!TextUtils.isEmpty(callbackId)) {
               Log.e(LOG_TAG, "mraid_internal.getContactPhotos called no contactIds");
            } else {
               Log.e(LOG_TAG, "mraid_internal.getContactPhotos called with no callbackId");
            }
         } else if (MRAIDBridge$MRAIDBridgeInboundCommand.ShowFacebookRequestDialog.equals(command)) {
            Map<String, String> params = null;
            final String paramsString = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.Params);
            try {
               // params stays null when parsing fails, including when the parameter is missing,
               // because an empty string is not a JSON object.
               final JSONObject paramsJSON = new JSONObject(paramsString == null ? "" : paramsString);
               params = new HashMap<String, String>();
               final Iterator<String> keys = paramsJSON.keys();
               while (keys.hasNext()) {
                  final String key = keys.next();
                  final String value = paramsJSON.optString(key);
                  if (value != null) {
                     params.put(key, value);
                  }
               }
            }catch (JSONException e) {
               Log.e(LOG_TAG, "Exception parsing mraid.showFacebookRequestDialog parameters " + paramsString, e);
            }
            final String callbackId = uri.getQueryParameter(MRAIDBridge$MRAIDBridgeParameter.CallbackId);
            // The callback is created before validation; on this path it is used only when the
            // delegate refuses the request.
            final MRAIDDelegate.FacebookRequestDialogCallback callback = new MRAIDBridge$MRAIDBrdigeFacebookRequestDialogCallback(this, callbackId);
            if (TextUtils.isEmpty(callbackId)) {
               Log.e(LOG_TAG, "mraid_internal.showFacebookRequestDialog called with no callbackId");
            } else if (params == null) {
               Log.e(LOG_TAG, "Unable to showFacebookRequestDialog for parameters " + params);
            } else if (!getDelegate().showFacebookRequestDialog(params, callback)) {
               callback.onComplete(null, null, "MRAIDDelegate does not support facebook requests");
            }
         }
      }
      return didHandleCommand;
   }

   /**
    * Returns 0 for null, non-numeric or out-of-range input. Example: 3000000000 overflows an int,
    * throws and yields 0. Callers treat 0 as invalid for duration and maxContacts.
    */
   static int parseIntSafe(final String string) {
      int value = 0;
      if (string != null) {
         try {
            value = Integer.parseInt(string);
         }catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Exception parsing integer " + string, e);
         }
      }
      return value;
   }

   static String encodeAndQuoteAsJavascriptParameter(final String string) {
      // Escapes quotes, backslashes and control characters so the text can sit inside a
      // single-quoted JavaScript literal. Example: a line break between a and b becomes a
      // backslash followed by n, giving 'a\nb'.
      final String result = TextUtils.replace(string,
            new String[] { "\"", "'", "\\", "\n", "\r", "\t", "\b", "\f" },
            new CharSequence[] { "\\\"", "\\'", "\\\\", "\\n", "\\r", "\\t", "\\b", "\\f" }).toString();
      return "'" + result + "'";
   }

}
