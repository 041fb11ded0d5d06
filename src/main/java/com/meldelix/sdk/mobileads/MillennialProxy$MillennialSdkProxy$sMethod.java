/*
 * Reflection handles for three MMSDK methods. Each is identified by name plus exact parameter
 * types: initialize takes a Context, getDefaultAdId takes none, and setLogLevel takes
 * Integer.TYPE, the primitive int, so the target must declare int rather than Integer.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.zap.reflection.ReflectionMethod;

interface MillennialProxy$MillennialSdkProxy$sMethod
{
    ReflectionMethod initialize = new ReflectionMethod(MillennialProxy$MillennialClass.MMSDK, "initialize", Context.class);
    ReflectionMethod getDefaultAdId = new ReflectionMethod(MillennialProxy$MillennialClass.MMSDK, "getDefaultAdId");
    ReflectionMethod setLogLevel = new ReflectionMethod(MillennialProxy$MillennialClass.MMSDK, "setLogLevel", Integer.TYPE);
}
