package com.meldelix.sdk.zap.adengine;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.meldelix.sdk.zap.googleplayservices.GooglePlayServicesProxy;
import com.meldelix.sdk.zap.json.JSONObjectBuilder;
import com.meldelix.sdk.zap.service.ApiCall;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>The {@link AdEngineMethodCall} class wraps a call to the Ad Engine.</p>
 */
public abstract class AdEngineMethodCall<Result extends AdEngineResult> extends ApiCall<Result> {   
    private final static String LOG_TAG = AdEngineMethodCall.class.getSimpleName();
    
    /**
     * Static and shared by all calls; a new name applies only to calls constructed afterwards,
     * because the constructor passes it to the superclass.
     */
    static private String PLUGIN = AdEnginePlugin.PRODUCTION;
    
    protected final Context mApplicationContext;
    private final int mClientId;
    private final JSONObjectBuilder mContextOverrides;
    private String mAdEngineURLOverride = null;
    private boolean mDebugMode = false;
    
    
    /**
     * Creates a new AdEngine method call object. This is a abstract handle and is used in conjunction with an implementation constructor.
     * 
     * @param context           The {@link Context} of the application that called this method call.
     * @param method            The name of the JSON method to call.
     * @param clientId          The ID of the client.
     */
    public AdEngineMethodCall(Context context, String method, int clientId) {
        super(PLUGIN, method);

        // Keeps the application context rather than the caller's, so a call object does not hold
        // on to an Activity.
        mApplicationContext = context.getApplicationContext();
        mClientId = clientId;
        mContextOverrides = new JSONObjectBuilder();
    }
    
    /**
     * This changes the value for the plugin argument passed to all Ad Engine requests.
     * @param pluginName    New value to pass to the server in this argument.
     */
    public static void setPluginName( String pluginName ) {
        // A null name is ignored, so the current plugin stays in effect.
        if( pluginName != null ) {
            PLUGIN = pluginName;
        }
    }
    
    /**
     * Returns the Client ID associated with this method call.
     * 
     * @return The client ID number.
     */
    public int getClientId() {
        return mClientId;
    }
    
    /**
     * Passes through an AdEngine server value that allows devs to override the default URL for all requests in the returned result.
     * 
     * @param url   The url to add to the request.
     */
    public void setAdEngineURLOverride(String url) {
        mAdEngineURLOverride = url;
    }
    
    /**
     * Returns the AdEngine server value that allows devs to override the default URL for all requests in the returned result.
     *
     * @return URL as a string.
     */
    public String getAdEngineURLOverride() {
        return mAdEngineURLOverride;
    }
    
    /**
     * Sets an integer context parameter.
     *
     * @param key    The context name (such as {@link AdEngineContextParameter}).
     * @param value  The integer value for that context parameter.
     */
    public void setContextParameter(String key, int value) {
        // Overrides are applied last in getContext, so any key set here replaces the value the
        // library computed under the same name.
        mContextOverrides.put(key, value);
    }
    
    /**
     * Sets a string array context parameter.
     *
     * @param key    The context name (such as {@link AdEngineContextParameter}).
     * @param value  The string array value for that context parameter.
     */
    public void setContextParameter(String key, List<String> value) {
        // Each list element becomes a string entry in a JSON array.
        mContextOverrides.put(key, new JSONArray(value));
    }

    /**
     * Sets a json array context parameter.
     *
     * @param key    The context name (such as {@link AdEngineContextParameter}).
     * @param value  The json array value for that context parameter.
     */
    public void setContextParameter(String key, JSONArray value) {
        mContextOverrides.put(key, value);
    }
    
    /**
     * Sets a string context parameter.
     *
     * @param key    The context name (such as {@link AdEngineContextParameter}).
     * @param value  The string value for that context parameter.
     */
    public void setContextParameter(String key, String value) {
        mContextOverrides.put(key, value);
    }

    /**
     * Sets a json object context parameter.
     *
     * @param key    The context name (such as {@link AdEngineContextParameter}).
     * @param value  The json object value for that context parameter.
     */
    public void setContextParameter(String key, JSONObject value) {
        mContextOverrides.put(key, value);
    }
    
    /**
     * Copies all properties from the parameter {@link JSONObject} into the context parameters for this method call.
     * @param json  JSON object containing context parameters to use
     */
    public void copyContextParameters(JSONObject json) {
        mContextOverrides.copyFrom(json);
    }

    /**
     * Returns whether debug mode is enabled for this request.
     * @return The current state of this configuration option.
     */
    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Enables or disables debug mode for this request. When enabled, the debug mode
     * flag is sent to the ad engine. The default value for this configuration is false.
     *
     * @param debugMode If debug mode should be requested
     */
    public void setDebugMode(boolean debugMode) {
        this.mDebugMode = debugMode;
    }

    @Override
    public JSONObject getParameters() throws JSONException {
        JSONObject contextObj = getContext();
        JSONObject miscObj = getMisc();
        JSONObject params = new JSONObject();
        params.put(AdEngineParameter.Context, contextObj);
        params.put(AdEngineParameter.Misc, miscObj);
        params.put(AdEngineParameter.OutputFormat, AdEngineValue.OutputFormat.JSON);

        // The override is sent only when it is non-empty, so an empty string behaves the same as
        // null.
        if (!TextUtils.isEmpty(mAdEngineURLOverride)) {
            params.put(AdEngineParameter.AdEngineURLOverride, mAdEngineURLOverride);
        }

        // The flag is sent only when true; an absent flag means debug mode is off.
        if (mDebugMode) {
            params.put(AdEngineParameter.DebugMode, mDebugMode);
        }
        return params;
    }
    
    /**
     * Injects connectivity info into the parameters that will be passed to the Ad Engine.
     * 
     * @param targetContext The context to put the connectivity info that will be passed to the Ad Engine.
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected void addConnectionInfo(JSONObject targetContext) throws JSONException {
        ConnectivityManager conMgr = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device has no connection, which is reported as
        // DISCONNECTED.
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if(info == null) {
            targetContext.put(AdEngineInternalContextParameter.Connection, AdEngineValue.ConnectionType.NoConnection);
        } else {
            switch(info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    targetContext.put(AdEngineInternalContextParameter.Connection, AdEngineValue.ConnectionType.Mobile);
                    // The numeric mobile subtype is sent as a string.
                    targetContext.put(AdEngineInternalContextParameter.ConnectionSubTypeId, String.valueOf(info.getSubtype()));
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    targetContext.put(AdEngineInternalContextParameter.Connection, AdEngineValue.ConnectionType.Wifi);
                    break;
                default:
                    // For other types, the platform's type name is upper-cased with Locale.US so
                    // it does not depend on the device locale.
                    targetContext.put(AdEngineInternalContextParameter.Connection, info.getTypeName().toUpperCase(Locale.US));
                    break;
            }
        }
    }
    
    /**
     * Injects device information into the parameters that will be passed to the Ad Engine.
     * 
     * @param targetContext The context to put the device info that will be passed to the Ad Engine.
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected void addDeviceInfo(JSONObject targetContext) throws JSONException {
        targetContext.put(AdEngineInternalContextParameter.Os, AdEngineValue.Os.Android);
        targetContext.put(AdEngineInternalContextParameter.OsVersion, Build.VERSION.RELEASE);
        targetContext.put(AdEngineInternalContextParameter.Manufacturer, Build.MANUFACTURER);
        targetContext.put(AdEngineInternalContextParameter.Model, Build.MODEL);
    }
    
    /**
     * Injects display information into the parameters that will be passed to the Ad Engine.
     * 
     * @param targetContext The context to put the display info that will be passed to the Ad Engine.
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected void addDisplayMetrics(JSONObject targetContext) throws JSONException {
        WindowManager wm = (WindowManager) mApplicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        disp.getMetrics(displayMetrics);
        
        // Screen resolution in pixels
        targetContext.put(AdEngineInternalContextParameter.ScreenResolution, displayMetrics.widthPixels+"x"+displayMetrics.heightPixels);

        // Screen density in DPI
        int densityDpi = displayMetrics.densityDpi;
        targetContext.put(AdEngineInternalContextParameter.ScreenDensity, Integer.toString(densityDpi));
        
        // Screen layout size bucket (undefined, small, normal, large or extra-large); -1 if unavailable
        int configScreenSize = -1;
        try {
            // Masks screenLayout down to the size bits. If this throws, -1 is sent instead.
            configScreenSize = mApplicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        } catch(Exception ex) {
            Log.e(LOG_TAG, "Exception getting screenLayout size", ex);
        }
        // Publish the constants as raw values
        targetContext.put(AdEngineInternalContextParameter.LayoutSize, Integer.toString(configScreenSize));
    }
    
    /**
     * Injects locale information into the parameters that will be passed to the Ad Engine.
     * 
     * @param targetContext The context to put the locale info that will be passed to the Ad Engine.
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected void addLocaleInfo(JSONObject targetContext) throws JSONException {
        targetContext.put(AdEngineInternalContextParameter.Locale, Locale.getDefault().toString());
        targetContext.put(AdEngineInternalContextParameter.CountryCode, Locale.getDefault().getCountry());
        // getOffset returns milliseconds, including daylight saving at the current instant;
        // dividing by 60000 gives minutes, so for example 19800000 ms becomes 330.
        long utcOffset = TimeZone.getDefault().getOffset( System.currentTimeMillis() ) / 60000L;
        targetContext.put(AdEngineInternalContextParameter.UtcOffset, utcOffset);
    }
    
    /**
     * Injects telephony information into the parameters that will be passed to the Ad Engine.
     * 
     * @param targetContext The context to put the telephony info that will be passed to the Ad Engine.
     * @param deviceIdAllowed If the telephony device identifier may be sent
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected void addTelephonyInfo(JSONObject targetContext, boolean deviceIdAllowed) throws JSONException {
        TelephonyManager telMgr = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            targetContext.put(AdEngineInternalContextParameter.Carrier, telMgr.getNetworkOperatorName());
            targetContext.put(AdEngineInternalContextParameter.PhoneType, telMgr.getPhoneType());
            // Called with this enabled only when no advertising ID is available, so hardware
            // identifiers are sent as a fallback only.
            if (deviceIdAllowed) {
                String deviceId = telMgr.getDeviceId();
                targetContext.put(AdEngineInternalContextParameter.DeviceId, deviceId);
                // For GSM phones the same device identifier is also sent under the IMEI key.
                if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    targetContext.put(AdEngineInternalContextParameter.IMEI, deviceId);
                }
            }
        }
    }
    
    
    /**
     * Injects wifi information into the parameters that will be passed to the Ad Engine.
     * 
     * @param targetContext The context to put the wifi info that will be passed to the Ad Engine.
     * @param macAllowed If the MAC address may be sent (only when no Advertising ID is available)
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected void addWifiInfo(JSONObject targetContext, boolean macAllowed) throws JSONException {
        // Like the telephony identifier, the MAC address is gathered only when no advertising ID
        // is available.
        if (macAllowed) {
            WifiManager wifiMgr = (WifiManager) mApplicationContext.getSystemService(Context.WIFI_SERVICE);
            if ((wifiMgr != null) && wifiMgr.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    String macAddr = wifiInfo.getMacAddress();
                    if (macAddr != null) {
                        // Convert to uppercase letters
                        targetContext.put(AdEngineInternalContextParameter.MAC, macAddr.toUpperCase(Locale.US));
                    }
                }
            }
        }
    }
    
    /**
     * Injects most of the context information into the return object containing parameters that will be passed to the Ad Engine.
     * 
     * @return  Context object with device information.
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected JSONObject getContext() throws JSONException {
        JSONObject context = new JSONObject();
        context.put(AdEngineInternalContextParameter.ClientVersion, "4.1.0");
        context.put(AdEngineInternalContextParameter.ClientType, AdEngineValue.ClientType.MobileNative);
        // Expired storage values are purged during this call. If nothing is stored, the JSON value
        // is null, so the key is left out.
        context.put(AdEngineInternalContextParameter.ClientStorage, AdEngineClientStorage.getSharedStorage( mApplicationContext).getValuesAsJSON());
        context.put(AdEngineInternalContextParameter.MraidVersion, "1.0");
        
        boolean hasAdvertisingId = true;
        try {
            // Loads the advertising info before the getters below are read; a missing Play
            // Services library is turned into an unchecked failure of the whole request.
            GooglePlayServicesProxy.loadAdvertisingInfo(mApplicationContext);
        } catch( ClassNotFoundException e ) {
            throw new IllegalStateException("GooglePlayServices SDK is missing!", e);
        }
        String adId = GooglePlayServicesProxy.getAdId();
        hasAdvertisingId = (adId != null);
        if (hasAdvertisingId) {
            context.put(AdEngineInternalContextParameter.DeviceAdvertisingIdentifier, adId);
            context.put(AdEngineInternalContextParameter.LimitedAdTracking, GooglePlayServicesProxy.getLimitedAdTracking());
        } else {
            // Without an advertising ID, the Android ID is sent instead, together with the
            // telephony and wifi identifiers further down.
            String androidId = Settings.Secure.getString( mApplicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Add AndroidId, but not AdvertisingID
            context.put(AdEngineInternalContextParameter.AndroidId, androidId);
        }
        addConnectionInfo(context);
        addDeviceInfo(context);
        addDisplayMetrics(context);
        addLocaleInfo(context);
        addTelephonyInfo(context, !hasAdvertisingId);
        addWifiInfo(context, !hasAdvertisingId);
        

        // Last thing: Override anything computed with what the developer asked for
        mContextOverrides.copyTo(context);
        
        return context;
    }
    
    /**
     * Returns the miscellany information parameters that will be passed to the Ad Engine.
     * 
     * @return {@link JSONObject} holding the miscellaneous information.
     * @throws JSONException Forwards JSONExceptions to caller.
     */
    protected JSONObject getMisc() throws JSONException {
        JSONObject misc = new JSONObject();
        misc.put(AdEngineParameter.ClientId, mClientId);
        return misc;
    }
    
    @Override
    protected void postExecute(AdEngineResult result) {
        // A response with no clientStorage object passes null, which update ignores.
        AdEngineClientStorage.getSharedStorage(mApplicationContext).update(result.getClientStorageUpdates());
    }

    /**
     * What type of context information is sent in each Ad Engine request.
     */
    interface AdEngineParameter {
        /**
         * Context information.
         */
        static final String Context = "context";

        /**
         * Client identifier for the game or app.
         */
        static final String ClientId = "clientId";

        /**
         * Misc information.
         */
        static final String Misc = "misc";

        /**
         * Format in which the data should be returned.
         */
        static final String OutputFormat = "outputFormat";

        /**
         * URL to pass to the server for all requests in the result
         */
        static final String AdEngineURLOverride = "adEngineUrlOverride";

        /**
         * Debug mode flag.
         */
        static final String DebugMode = "debugMode";
    }
       
    /**
     * The names of the fields in the context that are managed by the library.
     */
    interface AdEngineInternalContextParameter {
        /**
         * Client library version.
         */
        static final String ClientVersion = "client.version";
        
        /**
         * Type of client.
         */
        static final String ClientType = "client.type";
        
        /**
         * Client storage values.
         */
        static final String ClientStorage = "clientStorage";
        
        /**
         * MRAID Version
         */
        static final String MraidVersion = "client.mraidVersion";
        
        /**
         * Telephony device identifier.
         */
        static final String DeviceId = "device.deviceId";
        
        /**
         * Connection type (typically DISCONNECTED, WIFI or MOBILE).
         */
        static final String Connection = "device.connection";
        
        /**
         * Subtype of the mobile connection.
         */
        static final String ConnectionSubTypeId = "device.connectionSubTypeId";
        
        /**
         * Settings.Secure.ANDROID_ID
         * This will only be added if ID for Advertising is not available.
         */
        static final String AndroidId = "device.androidId";
        
        /**
         * The International Mobile Equipment Identity (IMEI) is the unique ID assigned to every mobile phone.
         */
        static final String IMEI = "device.imei";
        
        /**
         * Mobile service provider for mobile devices.
         */
        static final String Carrier = "device.carrier";
        
        /**
         * Manufacturer of the device
         */
        static final String Manufacturer = "device.manufacturer";
        
        /**
         * Model of the device
         */
        static final String Model = "device.model";
        
        /**
         * Android OS Version of the device
         */
        static final String OsVersion = "device.osVersion";
        
        /**
         * Type of device
         */
        static final String PhoneType = "device.phoneType";
        
        /**
         * Operating System of the device.
         */
        static final String Os = "device.os";
        
        /**
         * Screen resolution of the device
         */
        static final String ScreenResolution = "device.screenResolution";
        
        /**
         * Screen layout size of the device
         */
        static final String LayoutSize = "device.layoutSize";
        
        /**
         * Screen density of the device
         */
        static final String ScreenDensity = "device.screenDensity";
        
        /**
         * Locale of the device
         */
        static final String Locale = "device.locale";
        
        /**
         * Country code for the device
         */
        static final String CountryCode = "geo.countryCode";
        
        /**
         * UTC time offset in device minutes.
         */
        static final String UtcOffset = "client.utcOffset";        
        
        /**
         * Hardware MAC address
         */
        static final String MAC = "device.mac";
        
        /**
         * ID for iOS, Advertising ID for Android. Often referred to as IDFA.
         */
         static final String DeviceAdvertisingIdentifier = "device.idfa";

        /**
         * Indicates whether the user wishes to have limited ad tracking (Android only)
         */
         static final String LimitedAdTracking = "device.limitedAdTracking";
    }
    
    /**
     * The specific values for the Ad Engine Internal Context parameters above.
     */
    interface AdEngineValue {
        /**
         * Values for the "outputFormat" parameter
         */
        public interface OutputFormat {
            /**
             * Return data in JSON format.
             */
            static final String JSON = "json";
        }
        
        /**
         * Values for the "clientType" parameter.
         */
        public interface ClientType {
            /**
             * See {@link AdEngineInternalContextParameter#ClientType}.
             */
            static final String MobileNative = "MobileNative";
        }
        
        /**
         * Values for the "connection" parameter.
         */
        public interface ConnectionType {
            /**
             * Disconnected connection type.
             */
            static final String NoConnection = "DISCONNECTED";
            
            /**
             * Cell connection type.
             */
            static final String Mobile = "MOBILE";
            
            /**
             * Wifi connection type.
             */
            static final String Wifi = "WIFI";
        }
        
        /**
         * Values for the "os" parameter.
         */
        public interface Os {
            /**
             * Android operating system.
             */
            static final String Android = "Android";
        }
    }

    /**
     * A list of optional context parameters for Ad Engine.
     */
    public interface AdEngineContextParameter {
        /**
         * String version identifier associated with your app's versioning scheme
         */
        static final String AppVersion = "appClient.appVersion";

        /**
         * Network (framework) specific user identifier (optional)
         */
        static final String AppNetworkUserId = "alternateUserId.appNetworkUserId";

        /**
         * Token for the user associated with the Network framework (optional)
         */
        static final String GwfToken = "alternateUserToken.gwfToken";

        /**
         * Legacy identifier for the user (optional)
         */
        static final String ZLiveId = "alternateUserId.zLiveId";

        /**
         * Token for the user associated with zLiveId (optional)
         */
        static final String ZLiveToken = "alternateUserToken.zliveToken";

        /**
         * Facebook identifier for the user (optional)
         */
        static final String FacebookId = "alternateUserId.facebookId";

        /**
         * Token for the user associated with facebookId (optional)
         */
        static final String FacebookToken = "alternateUserToken.facebookToken";

        /**
         * Legacy identifier for the user (optional)
         */
        static final String GwfId = "alternateUserId.gwfId";
    }

    public interface AdEnginePlugin {
        
        /** Plugin for staging environment */
        static final String STAGING = "adEngine-staging";
        
        /** Plugin for production environment */
        static final String PRODUCTION = "adEngine";
    }
}
