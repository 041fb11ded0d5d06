/*
 * Holds the library classes on which the other proxies build their reflective constructors and
 * method handles. Each is resolved once, when the interface is first initialised.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.reflection.ReflectionClass;

/**
 * Classes of the optional Millennial library, loaded by name. Each is null when the library is not
 * on the classpath, and every handle built on a null class does nothing.
 */
interface MillennialProxy$MillennialClass
{
    Class<?> MMSDK = ReflectionClass.load("com.millennialmedia.android.MMSDK");
    Class<?> MMRequest = ReflectionClass.load("com.millennialmedia.android.MMRequest");
    Class<?> MMAd = ReflectionClass.load("com.millennialmedia.android.MMAd");
    Class<?> MMAdView = ReflectionClass.load("com.millennialmedia.android.MMAdView");
    Class<?> MMInterstitial = ReflectionClass.load("com.millennialmedia.android.MMInterstitial");
    /**
     * This is the interface that RequestListenerProxy implements at runtime for the ad's
     * callbacks.
     */
    Class<?> RequestListener = ReflectionClass.load("com.millennialmedia.android.RequestListener");
}
