/*
 * Subclasses MRAIDActivity without adding or overriding any members.
 */
package com.meldelix.sdk.zap.mraid;

public class MRAIDActivityTranslucent extends MRAIDActivity {}
