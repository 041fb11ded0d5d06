package com.meldelix.sdk.mobileads;

import java.util.Map;
import java.util.Set;

/**
 * Receives the results of a user attributes fetch.
 */
interface GetAttributesListener {

  /**
   * Invoked when the user attributes are returned from the server.
   *
   * @param attrs map of name-value pairs. Values as strings should be interpreted as follows:
   *   TRUE: "true", FALSE: "false", UNSET: "zade_unset", other: string value
   */
  void onGetAttributes(Map<String, String> attrs);

  /**
   * Invoked when there was an error fetching the requested attributes.
   *
   * @param attrNames set of attribute names that were requested from the server
   * @param reason error message
   */
  void onFailedToGetAttributes(Set<String> attrNames, String reason);
}
