/*
 * Reflection handles for static fields of the MMSDK class: its version string and four log-level
 * constants. MillennialProxy$MillennialSdkProxy reads VERSION, LOG_LEVEL_DEBUG and LOG_LEVEL_ERROR
 * from here. As interface fields, each handle is implicitly public, static and final, and is
 * created once.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.reflection.ReflectionField;

interface MillennialProxy$MillennialSdkProxy$sField
{
    ReflectionField VERSION = new ReflectionField(MillennialProxy$MillennialClass.MMSDK, "VERSION");

    ReflectionField LOG_LEVEL_ERROR = new ReflectionField(MillennialProxy$MillennialClass.MMSDK, "LOG_LEVEL_ERROR");
    ReflectionField LOG_LEVEL_DEBUG = new ReflectionField(MillennialProxy$MillennialClass.MMSDK, "LOG_LEVEL_DEBUG");
    ReflectionField LOG_LEVEL_INFO = new ReflectionField(MillennialProxy$MillennialClass.MMSDK, "LOG_LEVEL_INFO");
    ReflectionField LOG_LEVEL_VERBOSE = new ReflectionField(MillennialProxy$MillennialClass.MMSDK, "LOG_LEVEL_VERBOSE");
}
