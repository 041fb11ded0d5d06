/*
 * Holds only string constants and no methods or state. The public fields hold short key strings
 * such as "uid", "level" or "currency1". Every field whose value starts with "track." is
 * package-private, and so is COUNTER. Each field is a static final String set from a literal, so
 * the compiler copies the value into every class that reads it, and changing one means recompiling
 * those classes as well. Fields are listed in ASCII order of name, which is why ClientID comes
 * after CURRENCY_FLOW_TYPE. Some names share a value, so a map keyed by these strings merges them.
 */
package com.meldelix.api;

/**
 * No private constructor is declared, so new TrackConstants() compiles, but the object carries
 * nothing.
 */
public class TrackConstants {
    public static final String ACTION = "action";
    public static final String AMOUNT_1 = "amount1";
    public static final String AMOUNT_2 = "amount2";
    public static final String ATTRIBUTE = "attribute";
    public static final String ATTRIBUTE_1 = "attribute1";
    /**
     * The value spells "Sendkey" with a lower-case k, while REBUILD_SEND_KEY uses
     * "rebuildSendKey"; string comparison is case-sensitive, so copy the exact text.
     */
    static final String BUILD_SEND_KEY = "track.buildSendkey";
    public static final String CHANNEL = "channel";
    public static final String CLASS = "class";
    /**
     * The name says timestamp, but the key text is "clientDeviceTs"; code reading it back must
     * match the value, not the name.
     */
    public static final String CLIENT_TIMESTAMP = "clientDeviceTs";
    /**
     * COUNTER is the only package-private constant whose value lacks the "track." prefix.
     */
    static final String COUNTER = "counter";
    public static final String CREATE_NEW_SEND_TIME = "createNewSendTime";
    public static final String CURRENCY_1 = "currency1";
    public static final String CURRENCY_2 = "currency2";
    public static final String CURRENCY_3 = "currency3";
    public static final String CURRENCY_4 = "currency4";
    public static final String CURRENCY_FLOW_TYPE = "currencyFlow";
    /**
     * The only mixed-case name among the upper-case constants; its value is "clientId", distinct
     * from "fromClientId" and "targetClientId".
     */
    public static final String ClientID = "clientId";
    /**
     * The DEMOGRAPHIC_ values drop the prefix, so DEMOGRAPHIC_AGE is just "age" and
     * DEMOGRAPHIC_ZIP is "zip".
     */
    public static final String DEMOGRAPHIC_AGE = "age";
    public static final String DEMOGRAPHIC_BIRTH_DATE = "birthdate";
    public static final String DEMOGRAPHIC_CITY = "city";
    public static final String DEMOGRAPHIC_COUNTRY = "country";
    public static final String DEMOGRAPHIC_EMAIL = "email";
    public static final String DEMOGRAPHIC_FIRST_NAME = "firstName";
    public static final String DEMOGRAPHIC_GENDER = "gender";
    public static final String DEMOGRAPHIC_IP_COUNTRY = "ipCountry";
    public static final String DEMOGRAPHIC_LAST_NAME = "lastName";
    /**
     * Same value as LOCALE further down, "locale"; both names give one key.
     */
    public static final String DEMOGRAPHIC_LOCALE = "locale";
    public static final String DEMOGRAPHIC_PICTURE_URL = "pictureUrl";
    public static final String DEMOGRAPHIC_STATE = "state";
    public static final String DEMOGRAPHIC_TIME_ZONE = "timezone";
    public static final String DEMOGRAPHIC_USER_NAME = "userName";
    public static final String DEMOGRAPHIC_ZIP = "zip";
    /**
     * The value "amount3" continues the AMOUNT_1 and AMOUNT_2 series despite the different name
     * prefix; ECONONOMY_AMOUNT_4 gives "amount4".
     */
    public static final String ECONONOMY_AMOUNT_3 = "amount3";
    public static final String ECONONOMY_AMOUNT_4 = "amount4";
    public static final String EXPERIMENT_NAME = "experimentName";
    public static final String EXTERNAL_SEND_ID = "externalSendId";
    public static final String FAMILY = "family";
    public static final String FRIEND_UIDS = "friendUids";
    public static final String FRIEND_ZID_LIST = "friendZidList";
    public static final String GENUS = "genus";
    public static final String GOODS_FREE_AMOUNT = "freeAmount";
    public static final String GOODS_FREE_BALANCE = "freeBalance";
    public static final String GOODS_ITEM_CODE = "itemCode";
    public static final String GOODS_NAME = "goodsName";
    public static final String GOODS_PAID_AMOUNT = "paidAmount";
    public static final String GOODS_PAID_BALANCE = "paidBalance";
    public static final String GOODS_SUBTYPE = "goodsSubType";
    /**
     * Same value as TOTAL_AMOUNT, "totalAmount", so the goods and plain totals cannot be told
     * apart by key.
     */
    public static final String GOODS_TOTAL_AMOUNT = "totalAmount";
    public static final String GOODS_TYPE = "goodsType";
    public static final String GOODS_USE_TYPE = "useType";
    public static final String KEY = "key";
    public static final String KINGDOM = "kingdom";
    /**
     * LANGUAGE is a key name, while most LANGUAGE_ constants after it hold short language codes
     * such as "en" or "de" rather than keys.
     */
    public static final String LANGUAGE = "language";
    public static final String LANGUAGE_ARABIC = "ar";
    public static final String LANGUAGE_CHINESE = "zh";
    public static final String LANGUAGE_DANISH = "da";
    public static final String LANGUAGE_DUTCH = "nl";
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_INDONESIAN = "id";
    public static final String LANGUAGE_ITALIAN = "it";
    public static final String LANGUAGE_JAPANESE = "ja";
    public static final String LANGUAGE_KOREAN = "ko";
    public static final String LANGUAGE_MALAY = "ms";
    /**
     * Uses "nb", the ISO 639-1 code for Norwegian Bokmål, not "no".
     */
    public static final String LANGUAGE_NORWEGIAN = "nb";
    public static final String LANGUAGE_POLISH = "pl";
    public static final String LANGUAGE_PORTUGESE = "pt";
    public static final String LANGUAGE_RUSSIAN = "ru";
    /**
     * Four letters, unlike LANGUAGE_CHINESE "zh" and the other two-letter codes, so code that
     * expects two letters must handle it separately.
     */
    public static final String LANGUAGE_SIMPLIFIED_CHIENESE = "zchn";
    public static final String LANGUAGE_SPANISH = "es";
    public static final String LANGUAGE_SWEDISH = "sv";
    public static final String LANGUAGE_THAI = "th";
    public static final String LANGUAGE_TURKISH = "tr";
    /**
     * "xx" is not an assigned ISO 639-1 code, so it does not clash with any language code in this
     * list.
     */
    public static final String LANGUAGE_UNKNOWN = "xx";
    /**
     * Despite the LANGUAGE_ prefix, this is a key, "isChanged", not a language code.
     */
    public static final String LANGUAGE_WAS_CHANGED = "isChanged";
    public static final String LEVEL = "level";
    public static final String LOCALE = "locale";
    /**
     * Package-private, so only classes in com.meldelix.api can read it; every LOG_ value is
     * "track.log" followed by the rest of the name in camel case.
     */
    static final String LOG_APP_FRIEND = "track.logAppFriend";
    static final String LOG_ASSOCIATE = "track.logAssociate";
    static final String LOG_COUNT = "track.logCount";
    static final String LOG_COUNT_DETAIL = "track.logCountDetail";
    static final String LOG_DEMOGRAPHIC = "track.logDemographic";
    static final String LOG_DIRECT_PERMISSION = "track.logDirectPermission";
    static final String LOG_ECONOMY = "track.logEconomy";
    static final String LOG_GOODS_PURCHASE = "track.logGoodsPurchase";
    static final String LOG_GOODS_USE = "track.logGoodsUse";
    static final String LOG_INSTALL = "track.logInstall";
    /**
     * Each of the four LOG_*_SEND_KEY values is its LOG_ counterpart with "SendKey" appended, for
     * example "track.logVisit" and "track.logVisitSendKey".
     */
    static final String LOG_INSTALL_SEND_KEY = "track.logInstallSendKey";
    static final String LOG_LANGUAGE = "track.logLanguage";
    static final String LOG_LEVEL = "track.logLevel";
    static final String LOG_MESSAGE = "track.logMessage";
    static final String LOG_MESSAGE_CLICK = "track.logMessageClick";
    static final String LOG_MESSAGE_CLICK_SEND_KEY = "track.logMessageClickSendKey";
    static final String LOG_MESSAGE_SEND_KEY = "track.logMessageSendKey";
    static final String LOG_MILESTONE = "track.logMilestone";
    static final String LOG_NUM_FRIENDS = "track.logNumFriends";
    static final String LOG_PAYMENT = "track.logPayment";
    static final String LOG_PERF = "track.logPerf";
    static final String LOG_SESSION = "track.logSession";
    static final String LOG_SOCIAL = "track.logSocial";
    static final String LOG_UNINSTALL = "track.logUninstall";
    static final String LOG_USER_AGENT = "track.logUserAgent";
    static final String LOG_VISIT = "track.logVisit";
    static final String LOG_VISIT_SEND_KEY = "track.logVisitSendKey";
    /**
     * Three numbered click-type keys, "clickType1" to "clickType3"; there is no fourth.
     */
    public static final String MESSAGE_CLICK_TYPE_1 = "clickType1";
    public static final String MESSAGE_CLICK_TYPE_2 = "clickType2";
    public static final String MESSAGE_CLICK_TYPE_3 = "clickType3";
    /**
     * The value starts with "override" although the name does not, and no OVERRIDE_ field has a
     * time key.
     */
    public static final String MESSAGE_FROM_TIME = "overrideFromTime";
    public static final String MESSAGE_TO_UID = "toUid";
    public static final String MESSAGE_TO_ZID_LIST = "toZidList";
    public static final String METRIC = "metric";
    public static final String MILESTON_NAME = "milestone";
    /**
     * NUMBER_ and STRING_ each have eight numbered slots, while VALUE_ and CURRENCY_ have four and
     * OVERRIDE_KEY_ has five.
     */
    public static final String NUMBER_1 = "number1";
    public static final String NUMBER_2 = "number2";
    public static final String NUMBER_3 = "number3";
    public static final String NUMBER_4 = "number4";
    public static final String NUMBER_5 = "number5";
    public static final String NUMBER_6 = "number6";
    public static final String NUMBER_7 = "number7";
    public static final String NUMBER_8 = "number8";
    public static final String NUM_FRIENDS = "numFriends";
    /**
     * Most OVERRIDE_ values are the plain key capitalised behind "override", for example CHANNEL
     * "channel" and OVERRIDE_CHANNEL "overrideChannel", or SOURCE_CLIENT_ID "fromClientId" and
     * "overrideFromClientId".
     */
    public static final String OVERRIDE_CHANNEL = "overrideChannel";
    /**
     * The value ends in "Sendid" with a lower-case i, so it is not EXTERNAL_SEND_ID's
     * "externalSendId" with the prefix; match this exact text.
     */
    public static final String OVERRIDE_EXTERNAL_SEND_ID = "overrideExternalSendid";
    public static final String OVERRIDE_KEY_1 = "overrideKey1";
    public static final String OVERRIDE_KEY_2 = "overrideKey2";
    public static final String OVERRIDE_KEY_3 = "overrideKey3";
    public static final String OVERRIDE_KEY_4 = "overrideKey4";
    public static final String OVERRIDE_KEY_5 = "overrideKey5";
    /**
     * Same value as SEND_KEY_OLD, "sendKeyOld", and without the "override" prefix the other
     * OVERRIDE_ values carry.
     */
    public static final String OVERRIDE_SEND_KEY = "sendKeyOld";
    public static final String OVERRIDE_SOURCE_CLIENT_ID = "overrideFromClientId";
    public static final String OVERRIDE_TARGET_CLIENT_ID = "overrideTargetClientId";
    public static final String OVERRIDE_TARGET_GAME_ID = "overrideTargetGameId";
    public static final String OVERRIDE_TARGET_SNID = "overrideTargetSnid";
    public static final String OVERRIDE_TARGET_UID = "overrideTargetUid";
    public static final String PAYMENT_PROVIDER = "provider";
    public static final String PAYMENT_TRANSACTION_ID = "transId";
    public static final String PHYLUM = "phylum";
    static final String REBUILD_SEND_KEY = "track.rebuildSendKey";
    public static final String SAMPLE_BY_USER = "sampleByUser";
    public static final String SAMPLE_RATE = "sampleRate";
    public static final String SEND_KEY = "sendKey";
    public static final String SEND_KEY_OLD = "sendKeyOld";
    public static final String SESSION_ACTIVE_TIME = "activeTime";
    public static final String SESSION_END_TIMESTAMP = "endTs";
    public static final String SESSION_START_TIMESTAMP = "startTs";
    /**
     * Package-private call-style constant "track.setUserIp", separate from the public key USER_IP,
     * "userIp".
     */
    static final String SET_USER_IP = "track.setUserIp";
    public static final String SOCIAL_ACTION_Object = "actionObject";
    public static final String SOCIAL_AMOUNT = "amount";
    public static final String SOCIAL_TARGET_ZID_LIST = "targetZidList";
    /**
     * The SOURCE_ values start with "from", not "source", so SOURCE_UID is "fromUid" and
     * SOURCE_SNID is "fromSnid".
     */
    public static final String SOURCE_CLIENT_ID = "fromClientId";
    public static final String SOURCE_SNID = "fromSnid";
    public static final String SOURCE_TIMESTAMP = "fromTs";
    public static final String SOURCE_UID = "fromUid";
    public static final String STATUS = "status";
    public static final String STRING_1 = "string1";
    public static final String STRING_2 = "string2";
    public static final String STRING_3 = "string3";
    public static final String STRING_4 = "string4";
    public static final String STRING_5 = "string5";
    public static final String STRING_6 = "string6";
    public static final String STRING_7 = "string7";
    public static final String STRING_8 = "string8";
    /**
     * The name has no underscore, unlike the other TARGET_ constants, but the value "targetUid"
     * follows their camel-case pattern.
     */
    public static final String TARGETUID = "targetUid";
    public static final String TARGET_CLIENT_ID = "targetClientId";
    public static final String TARGET_GAME_ID = "targetGameId";
    public static final String TARGET_SNID = "targetSnid";
    /**
     * Shares "totalAmount" with GOODS_TOTAL_AMOUNT.
     */
    public static final String TOTAL_AMOUNT = "totalAmount";
    public static final String UID = "uid";
    /**
     * The three constants after this one drop the USER_AGENT prefix from their values: "browser",
     * "os" and "version".
     */
    public static final String USER_AGENT = "userAgent";
    public static final String USER_AGENT_BROWSER = "browser";
    public static final String USER_AGENT_OS = "os";
    public static final String USER_AGENT_VERSION = "version";
    public static final String USER_IP = "userIp";
    /**
     * The plain "value" is a separate key from the numbered "value1" to "value4".
     */
    public static final String VALUE = "value";
    public static final String VALUE_1 = "value1";
    public static final String VALUE_2 = "value2";
    public static final String VALUE_3 = "value3";
    public static final String VALUE_4 = "value4";
    /**
     * The value is only "isActive"; the VISIT_ part of the name does not appear in it.
     */
    public static final String VISIT_IS_ACTIVE = "isActive";
    /**
     * Plain "zid"; the list forms are FRIEND_ZID_LIST, MESSAGE_TO_ZID_LIST and
     * SOCIAL_TARGET_ZID_LIST.
     */
    public static final String ZID = "zid";
}
