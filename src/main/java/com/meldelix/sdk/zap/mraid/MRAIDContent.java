/*
 * Prepares the HTML of one MRAID ad for a WebView. The ad is either given inline or fetched with a
 * GET inside load, which runs on the supplied executor. Once the HTML is known, the bridge script,
 * the extension script when the ad contains the marker, and the internal script are put ahead of
 * the ad's own code. The result is kept as the data returned by getData, and the other getters
 * supply the base URL, MIME type and encoding needed to load that data.
 */
package com.meldelix.sdk.zap.mraid;

import android.text.TextUtils;

import com.meldelix.sdk.zap.execution.AsyncExecutionBlock;
import com.meldelix.sdk.zap.execution.CompletionBlock;
import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.network.SimpleHttpRequest;
import com.meldelix.sdk.zap.network.SimpleHttpResponse;
import com.meldelix.sdk.zap.resource.MRAIDExternalJavascript;
import com.meldelix.sdk.zap.resource.MRAIDInternalJavascript;

import java.util.concurrent.Executor;

/**
 * The html of one MRAID ad, given inline or fetched from its url, with the bridge scripts put in
 * front of it. An MRAIDWebView loads it once load() has completed; without html the load fails.
 */
public class MRAIDContent
{
    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "UTF-8";

    /**
     * Ads that call mraid_ext hold back their load until they report start.
     */
    private static final String EXTENSION_MARKER = "mraid_ext";

    /**
     * window.mraidbridge, which the native side drives through javascript: urls, and window.mraid,
     * the api an ad calls; each call becomes a scheme://command?key=value url, one at a time.
     */
    private static final String BRIDGE_JS =
        "<script type=\"text/javascript\">\n" +
        "(function () {\n" +
        "    var bridge = window.mraidbridge = {}, mraid = window.mraid = {}, listeners = {}, adListeners = {},\n" +
        "        queue = [], busy = false, state = 'loading', viewable = false, placementType = 'inline',\n" +
        "        expandProperties = {}, supports = {};\n" +
        "    function fire(table, name, args) {\n" +
        "        var list = (table[name] || []).slice();\n" +
        "        for (var i = 0; i < list.length; i++) { list[i].apply(null, args); }\n" +
        "    }\n" +
        "    function add(table, name, fn) { (table[name] = table[name] || []).push(fn); }\n" +
        "    bridge.addEventListener = function (name, fn) { add(listeners, name, fn); };\n" +
        "    bridge.fireEvent = function (name, json) { fire(listeners, name, [json]); };\n" +
        "    bridge.executeNativeCallWithScheme = function (scheme, command) {\n" +
        "        var call = scheme + '://' + command;\n" +
        "        for (var i = 2; i + 1 < arguments.length; i += 2) {\n" +
        "            call += (i == 2 ? '?' : '&') + encodeURIComponent(arguments[i]) + '=' + encodeURIComponent(arguments[i + 1]);\n" +
        "        }\n" +
        "        if (busy) { queue.push(call); } else { busy = true; window.location = call; }\n" +
        "    };\n" +
        "    bridge.nativeCallComplete = function () {\n" +
        "        if (queue.length > 0) { window.location = queue.shift(); } else { busy = false; }\n" +
        "    };\n" +
        "    bridge.setExpandProperties = function (height, width, useCustomClose) {\n" +
        "        expandProperties = {height: +height, width: +width, useCustomClose: useCustomClose == 'true', isModal: true};\n" +
        "    };\n" +
        "    bridge.fireChangeEvent = function (change) {\n" +
        "        if ('state' in change) { state = change.state; fire(adListeners, 'stateChange', [state]); }\n" +
        "        if ('viewable' in change) { viewable = change.viewable; fire(adListeners, 'viewableChange', [viewable]); }\n" +
        "        if ('placementType' in change) { placementType = change.placementType; }\n" +
        "        if ('supportedFeatures' in change) { supports = change.supportedFeatures; }\n" +
        "    };\n" +
        "    bridge.fireReadyEvent = function () { fire(adListeners, 'ready', []); };\n" +
        "    bridge.fireErrorEvent = function (message, action) { fire(adListeners, 'error', [message, action]); };\n" +
        "    bridge.fireVideoCompletedEvent = function (error) { fire(adListeners, 'videoCompleted', [error]); };\n" +
        "    mraid.getVersion = function () { return '" + MRAIDWebView.MRAID_VERSION + "'; };\n" +
        "    mraid.addEventListener = function (name, fn) { add(adListeners, name, fn); };\n" +
        "    mraid.removeEventListener = function (name, fn) {\n" +
        "        var list = adListeners[name] || [];\n" +
        "        for (var i = list.length - 1; i >= 0; i--) { if (!fn || list[i] === fn) { list.splice(i, 1); } }\n" +
        "    };\n" +
        "    mraid.getState = function () { return state; };\n" +
        "    mraid.isViewable = function () { return viewable; };\n" +
        "    mraid.getPlacementType = function () { return placementType; };\n" +
        "    mraid.getExpandProperties = function () { return expandProperties; };\n" +
        "    mraid.setExpandProperties = function (properties) { expandProperties = properties; };\n" +
        "    mraid.supports = function (feature) { return !!supports[feature]; };\n" +
        "    mraid.close = function () { bridge.executeNativeCallWithScheme('mraid', 'close'); };\n" +
        "    mraid.expand = function (url) {\n" +
        "        if (url) { bridge.executeNativeCallWithScheme('mraid', 'expand', 'url', url); }\n" +
        "        else { bridge.executeNativeCallWithScheme('mraid', 'expand'); }\n" +
        "    };\n" +
        "    mraid.open = function (url) { bridge.executeNativeCallWithScheme('mraid', 'open', 'url', url); };\n" +
        "    mraid.useCustomClose = function (use) {\n" +
        "        bridge.executeNativeCallWithScheme('mraid', 'usecustomclose', 'shouldUseCustomClose', !!use);\n" +
        "    };\n" +
        "    mraid.playVideo = function (url) { bridge.executeNativeCallWithScheme('mraid', 'playvideo', 'url', url); };\n" +
        "})();\n" +
        "</script>\n";

    /**
     * The fetch address; null for inline html, in which case load never makes a request.
     */
    private final String mURL;
    /**
     * getURL prefers this over mURL, so relative links in inline html resolve against it.
     */
    private final String mBaseURL;
    /**
     * Replaced in load by the fetched body when it starts empty; otherwise kept as given.
     */
    private String mHtml;
    /**
     * Written only at the end of load's background block; null until then, or when no html was
     * obtained.
     */
    private String mData;

    /**
     * Content fetched from the url when it is loaded.
     */
    public MRAIDContent(String url, String baseUrl)
    {
        this(url, baseUrl, null);
    }

    /**
     * @param url the address of the ad; fetched only when html is empty.
     * @param baseUrl the base for relative links in the html; the url when null.
     * @param html the ad itself, or null.
     */
    public MRAIDContent(String url, String baseUrl, String html)
    {
        mURL = url;
        mBaseURL = baseUrl;
        mHtml = html;
    }

    /**
     * Html payloads are used as they are; url payloads are fetched on load.
     */
    public static MRAIDContent createFromAdContent(AdContent content)
    {
        // Any payload type other than HTML is passed as the url to fetch; the content's base URL
        // is kept in both cases.
        if (content.getPayloadType() == AdContent.PayloadType.HTML)
        {
            return new MRAIDContent(null, content.getPayloadBaseUrl(), content.getPayload());
        }
        return new MRAIDContent(content.getPayload(), content.getPayloadBaseUrl());
    }

    /**
     * Prepares the data, fetching the html first when needed, and hands this content to the block
     * on the main thread.
     */
    public void load(Executor executor, CompletionBlock<MRAIDContent> completionBlock)
    {
        executor.execute(new AsyncExecutionBlock<MRAIDContent>(completionBlock)
        {
            @Override
            protected MRAIDContent execute()
            {
                // A fetch happens only when there is no html yet and a url exists, so a second
                // load after a successful fetch makes no new request.
                if (TextUtils.isEmpty(mHtml) && !TextUtils.isEmpty(mURL))
                {
                    // executeSynchronously blocks, which is why this call runs inside the executor
                    // block.
                    final SimpleHttpResponse response = new SimpleHttpRequest(mURL, "GET").executeSynchronously();
                    // Any status other than 200 or a missing body leaves mHtml empty, and mData
                    // then ends up null.
                    if (response.getStatusCode() == 200 && response.getBody() != null)
                    {
                        mHtml = response.getBodyAsString();
                    }
                }
                // Rebuilt from mHtml on every load, so the scripts are inserted once into the
                // original html and not stacked onto earlier data.
                mData = TextUtils.isEmpty(mHtml) ? null : injectScripts(mHtml);
                // The instance is returned whether or not data was produced.
                return MRAIDContent.this;
            }
        });
    }

    private static String injectScripts(String html)
    {
        final StringBuilder scripts = new StringBuilder(BRIDGE_JS);
        // A plain substring test over the whole html, so the marker inside a comment or a string
        // also adds the extension script.
        if (html.contains(EXTENSION_MARKER))
        {
            scripts.append(MRAIDExternalJavascript.JS);
        }
        // The internal script always comes last, after the bridge and any extension script.
        scripts.append(MRAIDInternalJavascript.JS);

        // The scripts must run before the ad's own, so they go right after <head> when there is one.
        final int head = html.toLowerCase().indexOf("<head>");
        // Only an exact "<head>" tag is found, ignoring case; a head tag with attributes is not
        // matched, and the scripts then go before the whole document.
        if (head < 0)
        {
            return scripts + html;
        }
        // For "<html><head><title>" the match is at 6, so insertAt is 12 and the scripts land
        // between <head> and <title>.
        final int insertAt = head + "<head>".length();
        return html.substring(0, insertAt) + scripts + html.substring(insertAt);
    }

    /**
     * @return the html with the bridge scripts, or null before load or when there was none.
     */
    public String getData()
    {
        return mData;
    }

    public String getURL()
    {
        // The base URL wins when set; for inline html with no base URL this returns null.
        return mBaseURL != null ? mBaseURL : mURL;
    }

    public String getMimeType()
    {
        return MIME_TYPE;
    }

    public String getEncoding()
    {
        return ENCODING;
    }

    public boolean isUsingMRAIDExtensions()
    {
        // A non-null mData means mHtml was non-empty, so contains never meets null; before load
        // this is false.
        return mData != null && mHtml.contains(EXTENSION_MARKER);
    }
}
