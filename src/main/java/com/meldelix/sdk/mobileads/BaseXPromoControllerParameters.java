/*
 * Empty parameter type for XPromo controllers; it adds nothing to the base ad-slot parameters.
 */
package com.meldelix.sdk.mobileads;

abstract class BaseXPromoControllerParameters extends BaseAdSlotControllerParameters {
}
