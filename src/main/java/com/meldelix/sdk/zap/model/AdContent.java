/*
 * Parses one ad content JSON object into fields in its constructor and maps string codes to enums
 * by case-insensitive lookups. Unknown codes fall back to URL, UNSUPPORTED or NONE. Missing
 * numbers read as zero and missing strings as empty, except the payload base URL, which reads as
 * null. A URL payload that starts with two slashes gets an https prefix. For news tab content the
 * payload is also parsed as JSON to fill the auto-roll and badging fields, which are the only
 * non-final state.
 */
package com.meldelix.sdk.zap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content data for an individual advertisement. This may be html or video, or other types of content
 * used for ads presented by the Zap platform.
 */
public class AdContent {

  /**
   * Protocol prefixed to protocol-relative payload urls.
   */
  private static final String HTTP_MODIFIER = "https:";

  /**
   * Json string keys for properties in the ad model.
   */
  public interface Json {

    String ID = "id";
    String HEIGHT = "height";
    String WIDTH = "width";
    String SUBTYPE = "subtype";
    String PAYLOAD_TYPE = "payloadType";
    String PAYLOAD = "payload";
    String PAYLOAD_BASE_URL = "payloadBaseUrl";
    String BITRATE = "bitrate";
    String CLASS = "class";
    String TEXT = "text";
    String SUBTEXT = "subtext";
    String VIDEO_PROGRESS_TYPE = "videoProgressType";
    String CONTENT_TYPE = "type";
    String VENDOR_INTEGRATION_CODE = "vendorIntegrationCode";
    String W2E_VENDOR_INTEGRATION_CODE = "w2eVendorIntegrationCode";
    String THIRD_PARTY_USER_ID = "thirdPartyUserId";
    String ZONE_ID = "zoneId";
    String PUB_ID = "publisherId";
  }

  public enum PayloadType {
    HTML("HTML"),
    URL("URL");

    private final String mJsonValue;

    PayloadType(String jsonValue) {
      mJsonValue = jsonValue;
    }

    public String getJsonValue() {
      return mJsonValue;
    }

    /**
     * Matches ignoring case; null, empty or unknown text gives URL, so an ad with no payloadType
     * is treated as a URL payload.
     */
    public static PayloadType getPayloadTypeForJsonValue(String jsonValue) {
      for (PayloadType value : values()) {
        if (value.mJsonValue != null && value.mJsonValue.equalsIgnoreCase(jsonValue)) {
          return value;
        }
      }
      return URL;
    }
  }
  
  public enum ContentClass {
    CONTENT("content"),
    BRANDED_ASSET("brandedAsset"),
    THIRDPARTY("thirdParty"),
    UNSUPPORTED("unsupported"),
    XPROMO_NEWSTAB("xnewstab"),
    PROMPT("prompt");

    private final String mJsonValue;
    ContentClass(String jsonValue) {
      mJsonValue = jsonValue;
    }

    public String getJsonValue() {
      return mJsonValue;
    }

    /**
     * equalsIgnoreCase accepts a null argument, so null or unrecognised text gives UNSUPPORTED,
     * and the result is never null.
     */
    public static ContentClass getContentClassForJsonValue(String jsonValue) {
      for (ContentClass contentClass : values()) {
        if (contentClass.mJsonValue.equalsIgnoreCase(jsonValue)) {
          return contentClass;
        }
      }

      return UNSUPPORTED;
    }
  }

  /**
   * The same key name is used at two levels: the payload's badging object holds a badging string,
   * e.g. {"autoRoll":3,"badging":{"badging":"ON"}} gives auto-roll 3 and badging true.
   */
  interface XPromoJson {
    String BADGING = "badging";
    String AUTO_ROLL = "autoRoll";
  }

  public enum ProgressType {
    TIMER("TIMER"),
    POWER_BAR("powerBar"),
    NONE("none");

    private final String mJsonValue;

    ProgressType(String jsonValue) {
      mJsonValue = jsonValue;
    }

    public String getJsonValue() {
      return mJsonValue;
    }

    /**
     * Case is ignored, so "timer" and "POWERBAR" match TIMER and POWER_BAR; any other text gives
     * NONE.
     */
    public static ProgressType getProgressTypeForJsonValue(String jsonValue) {
      for (ProgressType progressType : values()) {
        if (progressType.mJsonValue.equalsIgnoreCase(jsonValue)) {
          return progressType;
        }
      }

      return NONE;
    }
  }
  
  private final long mId;

  private final int mHeight;

  private final int mWidth;

  private final String mSubType;

  private final PayloadType mPayloadType;

  private final String mPayload;

  private final String mPayloadBaseUrl;

  private final int mBitrate;

  private final ContentClass mContentClass;

  private final ProgressType mVideoProgressType;

  private final String mOfferText;

  private final String mOfferSubText;

  private final String mVic;

  private final String m3pUserId;

  /**
   * Not final because only news tab content sets these; other content keeps 0 and false.
   */
  private int mAutoRoll;

  private boolean mBadging;

  /**
   * Creates a model object from the json object passed in.
   * @param json JSON representation of the content object.
   * @throws JSONException if json is null or a news tab payload is not valid json.
   */
  public AdContent(JSONObject json)
        throws JSONException {

    if (json == null) {
      throw new JSONException("json is null");
    }

    mId = json.optLong(Json.ID);
    mHeight = json.optInt(Json.HEIGHT);
    mWidth = json.optInt(Json.WIDTH);
    mSubType = json.optString(Json.SUBTYPE);
    // This must run before the payload line, because processPayload reads mPayloadType through
    // getPayloadType.
    mPayloadType = PayloadType.getPayloadTypeForJsonValue(json.optString(Json.PAYLOAD_TYPE));
    mPayload = processPayload(json.optString(Json.PAYLOAD));
    // The null fallback keeps a missing base URL distinct from an empty one.
    mPayloadBaseUrl = json.optString(Json.PAYLOAD_BASE_URL, null);
    mBitrate = json.optInt(Json.BITRATE);
    mOfferText = json.optString(Json.TEXT);
    mOfferSubText = json.optString(Json.SUBTEXT);
    mVideoProgressType = ProgressType.getProgressTypeForJsonValue(json.optString(Json.VIDEO_PROGRESS_TYPE));
    mContentClass = ContentClass.getContentClassForJsonValue(json.optString(Json.CLASS));

    // Prefer the vendor integration code; fall back to the w2e vendor integration code.
    mVic = json.optString(Json.VENDOR_INTEGRATION_CODE, json.optString(Json.W2E_VENDOR_INTEGRATION_CODE));

    m3pUserId = json.optString(Json.THIRD_PARTY_USER_ID);

    if(mContentClass != null)
    {
      if(mContentClass == ContentClass.XPROMO_NEWSTAB){
        // Parses the raw payload, not the adjusted mPayload; text that is not a JSON object throws
        // JSONException out of the constructor.
        JSONObject metadata = new JSONObject(json.optString("payload"));
        if(metadata != null ){
          // A missing autoRoll key reads as 0.
          mAutoRoll = metadata.optInt(XPromoJson.AUTO_ROLL);
          JSONObject badgingJSON = metadata.optJSONObject(XPromoJson.BADGING);
            if(badgingJSON != null){
              // getString throws if the inner badging key is missing, which also aborts
              // construction.
              String badging = badgingJSON.getString(XPromoJson.BADGING);
              // Only "on", in any letter case, turns badging on; any other string leaves it false.
              if(badging.equalsIgnoreCase("on")){
                mBadging = true;
              }
            }
        }
      }
    }
  }

  public int getAutoRoll() {
    return mAutoRoll;
  }

  public boolean getBadging() {
    return mBadging;
  }

  public long getId() {
    return mId;
  }

  public int getHeight() {
    return mHeight;
  }

  public int getWidth() {
    return mWidth;
  }

  public String getSubType() {
    return mSubType;
  }

  public String getPayload() {
    return mPayload;
  }

  public PayloadType getPayloadType() {
    return mPayloadType;
  }

  public String getPayloadBaseUrl() {
    return mPayloadBaseUrl;
  }

  public int getBitrate() {
    return mBitrate;
  }

  public ContentClass getContentClass() {
    return mContentClass;
  }

  public String getOfferText() {
    return mOfferText;
  }

  public ProgressType getVideoProgressType() {
    return mVideoProgressType;
  }

  public String getOfferSubText() {
    return mOfferSubText;
  }

  public String getVic() { return mVic; }

  public String get3pUserId() { return m3pUserId; }

  /**
   * Add the https protocol to the payload url if needed.
   * @param payload The payload string.
   * @return The processed payload.
   */
  private String processPayload(String payload) {
    // The prefix is added only to URL payloads that begin with two slashes; HTML payloads, empty
    // strings and payloads with any other start come back unchanged.
    return getPayloadType() == PayloadType.URL && payload != null && payload.length() > 0 && payload.startsWith("//") ? HTTP_MODIFIER + payload : payload;
  }
}
