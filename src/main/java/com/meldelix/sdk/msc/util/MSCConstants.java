/*
 * Holds compile-time constants shared across the SDK: limits for UI lists, image cache and fetch
 * sizes, pieces of the promo banner image URL, network settings, profile relationship codes and
 * timing intervals. Because these are static final primitives and strings, Java inlines them into
 * the classes that use them, so changing a value means recompiling those classes too. Time values
 * use mixed units, milliseconds for the network and connection-manager intervals but seconds for
 * the played-recently window.
 */
package com.meldelix.sdk.msc.util;

public class MSCConstants {

  // UI

  public static final int MAX_FRIENDS_SUGGESTED_TO_SHOW_AT_A_TIME = 2;
  public static final int MAX_FRIEND_PLAYED_RECENTLY_TO_SHOW_AT_A_TIME = 2;
  public static final int MAX_FRIEND_REQUESTS_TO_SHOW_AT_A_TIME = 2;


  /**
   * Message type that MSCUtils.sendEmailViaDAPIPlugin sends with each invite email.
   */
  public static final String ADD_SUGGESTED_FRIEND_EMAIL_MESSAGE_TYPE = "55006";

  //Image Utilities
  public static final int MAX_IMAGE_CACHE = 25;
  public static final int MAX_IMAGE_QUEUE_FETCH = 20;
  public static final int MAX_IMAGE_CONCURRENT_FETCH = 1;
  public static final int  EDIT_PROFILE_RESULT_PROFILE_NOT_CHANGED = 0;
  public static final int EDIT_PROFILE_RESULT_PROFILE_CHANGED = 1;
  /**
   * MSCUtils.getGameIconUrl joins this base, BASE_BANNER_IMAGE_NAME and
   * BANNER_IMAGE_NAME_SQUARE_CL before the icon name and ".png".
   */
  public static final String BASE_IMAGE_URL = "http://static.example/sgs/sgspromo/images/";
  public static final String BASE_BANNER_IMAGE_NAME = "xPromo_";
  public static final String BANNER_IMAGE_NAME_SQUARE_CL = "SQCL_";
  public static final String BANNER_IMAGE_NAME_SMALL = "SB_";
  public static final String BANNER_IMAGE_NAME_LARGE = "BB_";
  public static final String BANNER_IMAGE_NAME_TAKEOVER = "GBL_";

  public static final String MSC_APP_ID = "YOUR_MSC_APP_ID";
  /**
   * Contains a %s specifier, so it has to go through String.format before use.
   */
  public static final String MSC_VERSION = "1.7.0-%s";

  // CONSTANTS

  public static final String TAXONOMY_PATH = "com.meldelix.sdk.msc.util.PATH";

  // Interstitials
  public static final boolean ENABLED_INTERSTITIALS = false;

  // Networking
  public static final int NETWORK_BUFFER_SIZE = 8192;
  /**
   * 30 seconds expressed in milliseconds.
   */
  public static final int NETWORK_REQUEST_TIMEOUT = 30*1000;

  /**
   * Lies outside the standard HTTP status range; MSCUtils.getNoResponseMeldelixError uses it as
   * the code when the server gives no response.
   */
  public static final int SC_INTERNAL_CLIENT_ERROR = 600;

  // Problem detection
  public static final boolean DEBUG_MODE = true;

  /**
   * FRIEND, NON_FRIEND, INVITED_FRIEND and INVITEE_FRIEND are the distinct powers of two 1, 2, 4
   * and 8, while MYSELF is 0.
   */
  public static final int PROFILE_MYSELF          = 0;
  public static final int PROFILE_FRIEND          = 1;
  public static final int PROFILE_NON_FRIEND      = 2;
  public static final int PROFILE_INVITED_FRIEND  = 4;
  public static final int PROFILE_INVITEE_FRIEND  = 8;
  public static final String PROFILE_VIEW_STATE = "profileViewState";
  public static final boolean ENABLE_FRIEND_LONG_CLICK = false;
  /* Edit Profile View */
  public static final int EDIT_PROFILE_VIEW_TYPE_FULL = 1;
  public static final int EDIT_PROFILE_VIEW_TYPE_SIMPLIFIED = 2;
  public static final String EDIT_PROFILE_VIEW_TYPE_KEY = "view_type";

  // Rapidfire Connection Manager
  public static final long CONNECTION_MANAGER_BURST_INTERVAL = 2 * 60 * 1000; // 2 minutes in milliseconds

  public static final long CONNECTION_MANAGER_BURST_INTERVAL_RAPIDFIRE = 3 * 1000; // 3 seconds in milliseconds

  // Suggested Friends   
  public final static long PLAYED_RECENTLY_HISTORY_UP_TO_SECONDS = 2 * 7 * 24 * 60 * 60; // 2 weeks of history (in seconds)
  
}
