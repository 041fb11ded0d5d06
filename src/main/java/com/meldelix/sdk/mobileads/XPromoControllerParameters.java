/*
 * Controller parameters; adds no members to BaseXPromoControllerParameters.
 */
package com.meldelix.sdk.mobileads;

class XPromoControllerParameters extends BaseXPromoControllerParameters
{
}
