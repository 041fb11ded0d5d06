/*
 * Handles to MMRequest methods, each looked up by name and parameter types on the MMRequest class
 * from MillennialProxy$MillennialClass. Most setters take a single String; setUserLocation takes a
 * Location, setMetaValues a Map and getUserLocation takes nothing. All handles are built once,
 * when the interface is first initialised, so later calls reuse them.
 */
package com.meldelix.sdk.mobileads;

import android.location.Location;

import com.meldelix.sdk.zap.reflection.ReflectionMethod;

import java.util.Map;

/**
 * Reflective handles to MMRequest methods; setUserLocation and getUserLocation are static.
 */
interface MillennialProxy$MillennialRequestProxy$sMethod
{
    /**
     * put is the only handle with two String parameters. Java reflection matches a method only
     * when its parameter types are exactly these.
     */
    ReflectionMethod put = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "put", String.class, String.class);
    ReflectionMethod setUserLocation = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setUserLocation", Location.class);
    ReflectionMethod getUserLocation = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "getUserLocation");
    ReflectionMethod setAge = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setAge", String.class);
    ReflectionMethod setChildren = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setChildren", String.class);
    ReflectionMethod setEducation = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setEducation", String.class);
    ReflectionMethod setEthnicity = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setEthnicity", String.class);
    ReflectionMethod setGender = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setGender", String.class);
    ReflectionMethod setIncome = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setIncome", String.class);
    ReflectionMethod setKeywords = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setKeywords", String.class);
    ReflectionMethod setMarital = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setMarital", String.class);
    ReflectionMethod setPolitics = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setPolitics", String.class);
    ReflectionMethod setVendor = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setVendor", String.class);
    ReflectionMethod setZip = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setZip", String.class);
    /**
     * The Map parameter is raw, so the entry types are whatever the library's setMetaValues
     * accepts.
     */
    ReflectionMethod setMetaValues = new ReflectionMethod(MillennialProxy$MillennialClass.MMRequest, "setMetaValues", Map.class);
}
