/*
 * Wraps one request object of a class reached only through reflection
 * (MillennialProxy$MillennialClass.MMRequest), so this package can build and fill requests without
 * compiling against that class. The public ReflectionField constants name the request class's own
 * key and value fields by string, for callers to read. A proxy either creates a fresh request
 * through sConstructor or wraps one passed in. Each instance setter and put forwards its argument
 * to a matching ReflectionMethod in MillennialProxy$MillennialRequestProxy$sMethod with mInstance
 * as the receiver, while the two static location methods pass null and never touch an instance.
 */
package com.meldelix.sdk.mobileads;

import android.location.Location;

import com.meldelix.sdk.zap.reflection.ReflectionConstructor;
import com.meldelix.sdk.zap.reflection.ReflectionField;

import java.util.Map;

/**
 * A proxy class that hides complexity and ugliness brought by Java reflection
 * 
 */
public class MillennialProxy$MillennialRequestProxy
{
    /**
     * Key handles: each is bound to the request class and a field name, and the string must match
     * that field's name exactly, because it is the only link to the target.
     */
    public static final ReflectionField KEY_HEIGHT = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_HEIGHT");
    public static final ReflectionField KEY_WIDTH = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_WIDTH");
    public static final ReflectionField KEY_AGE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_AGE");
    public static final ReflectionField KEY_CHILDREN = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_CHILDREN");
    public static final ReflectionField KEY_EDUCATION = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_EDUCATION");
    public static final ReflectionField KEY_ETHNICITY = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_ETHNICITY");
    public static final ReflectionField KEY_GENDER = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_GENDER");
    public static final ReflectionField KEY_INCOME = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_INCOME");
    public static final ReflectionField KEY_KEYWORDS = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_KEYWORDS");
    public static final ReflectionField KEY_MARITAL_STATUS = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_MARITAL_STATUS");
    public static final ReflectionField KEY_POLITICS = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_POLITICS");
    public static final ReflectionField KEY_VENDOR = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_VENDOR");
    public static final ReflectionField KEY_ZIP_CODE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "KEY_ZIP_CODE");

    /**
     * Value handles, grouped by prefix in the same way as the keys; each is built once when this
     * class loads and shared by all callers.
     */
    public static final ReflectionField GENDER_MALE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "GENDER_MALE");
    public static final ReflectionField GENDER_FEMALE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "GENDER_FEMALE");
    public static final ReflectionField GENDER_OTHER = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "GENDER_OTHER");

    public static final ReflectionField ETHNICITY_MIDDLE_EASTERN = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_MIDDLE_EASTERN");
    public static final ReflectionField ETHNICITY_ASIAN = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_ASIAN");
    public static final ReflectionField ETHNICITY_BLACK = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_BLACK");
    public static final ReflectionField ETHNICITY_HISPANIC = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_HISPANIC");
    public static final ReflectionField ETHNICITY_INDIAN = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_INDIAN");
    public static final ReflectionField ETHNICITY_NATIVE_AMERICAN = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_NATIVE_AMERICAN");
    public static final ReflectionField ETHNICITY_PACIFIC_ISLANDER = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_PACIFIC_ISLANDER");
    public static final ReflectionField ETHNICITY_WHITE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_WHITE");
    public static final ReflectionField ETHNICITY_OTHER = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "ETHNICITY_OTHER");

    public static final ReflectionField MARITAL_SINGLE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "MARITAL_SINGLE");
    public static final ReflectionField MARITAL_MARRIED = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "MARITAL_MARRIED");
    public static final ReflectionField MARITAL_DIVORCED = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "MARITAL_DIVORCED");
    public static final ReflectionField MARITAL_ENGAGED = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "MARITAL_ENGAGED");
    public static final ReflectionField MARITAL_RELATIONSHIP = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "MARITAL_RELATIONSHIP");
    public static final ReflectionField MARITAL_OTHER = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "MARITAL_OTHER");

    public static final ReflectionField EDUCATION_HIGH_SCHOOL = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_HIGH_SCHOOL");
    public static final ReflectionField EDUCATION_IN_COLLEGE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_IN_COLLEGE");
    public static final ReflectionField EDUCATION_SOME_COLLEGE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_SOME_COLLEGE");
    public static final ReflectionField EDUCATION_ASSOCIATES = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_ASSOCIATES");
    public static final ReflectionField EDUCATION_BACHELORS = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_BACHELORS");
    public static final ReflectionField EDUCATION_MASTERS = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_MASTERS");
    public static final ReflectionField EDUCATION_DOCTORATE = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_DOCTORATE");
    public static final ReflectionField EDUCATION_OTHER = new ReflectionField(MillennialProxy$MillennialClass.MMRequest, "EDUCATION_OTHER");

    /**
     * One shared constructor handle, built at class load and used by the public no-argument
     * constructor for every new proxy.
     */
    private static final ReflectionConstructor sConstructor = new ReflectionConstructor(MillennialProxy$MillennialClass.MMRequest);

    /**
     * The wrapped request object; final, so a proxy refers to the same object for its whole life,
     * and every instance setter and put acts on it.
     */
    private final Object mInstance;

    /**
     * Creates a new request object through the shared constructor handle.
     */
    public MillennialProxy$MillennialRequestProxy()
    {
        mInstance = sConstructor.invoke();
    }

    /**
     * Package-private: wraps an existing request object as is, with no check on its type, so the
     * caller must pass an instance of the request class.
     */
    MillennialProxy$MillennialRequestProxy(Object mmRequest)
    {
        mInstance = mmRequest;
    }

    /**
     * Exposes the raw request so it can be handed to other reflective calls that expect the
     * request type itself.
     */
    public Object getInstance()
    {
        return mInstance;
    }

    /**
     * Equality is identity of the wrapped objects, not of the proxies. Two proxies wrapping the
     * same request are equal. A proxy whose instance is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if((obj != null) && (obj instanceof MillennialProxy$MillennialRequestProxy))
        {
            Object otherInstance = ((MillennialProxy$MillennialRequestProxy)obj).mInstance;
            // Both instances must be non-null, so two proxies that each wrap null compare as
            // unequal.
            if((otherInstance != null) && (mInstance != null))
            {
                equals = (otherInstance == mInstance);
            }
        }
        return equals;
    }

    /**
     * Forwards the pair to the request's put method. Whatever that call returns is dropped and the
     * proxy itself is returned so calls can chain, for example proxy.put(k1, v1).put(k2, v2) fills
     * one request with two entries.
     */
    public MillennialProxy$MillennialRequestProxy put(String key, String value)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.put.invokeObjectOfType(mInstance, MillennialProxy$MillennialClass.MMRequest, null, key, value);
        return this;
    }

    /**
     * Static: passes null as the receiver and uses no proxy instance, so it needs no request to
     * exist first.
     */
    public static void setUserLocation(Location location)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setUserLocation.invokeObject(null, location);
    }

    public static Location getUserLocation()
    {
        // Reads the location back the same way, with null as the receiver, typing the result as
        // Location.
        return MillennialProxy$MillennialRequestProxy$sMethod.getUserLocation.<Location> invokeObjectOfType(null, Location.class, null);
    }

    /**
     * Each single-value setter from here on works the same way: it forwards one string to the
     * like-named method on mInstance and returns nothing.
     */
    public void setAge(String age)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setAge.invokeObject(mInstance, age);
    }

    public void setChildren(String children)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setChildren.invokeObject(mInstance, children);
    }

    public void setEducation(String education)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setEducation.invokeObject(mInstance, education);
    }

    public void setEthnicity(String ethnicity)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setEthnicity.invokeObject(mInstance, ethnicity);
    }

    public void setGender(String gender)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setGender.invokeObject(mInstance, gender);
    }

    public void setIncome(String income)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setIncome.invokeObject(mInstance, income);
    }

    public void setKeywords(String keywords)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setKeywords.invokeObject(mInstance, keywords);
    }

    public void setMarital(String marital)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setMarital.invokeObject(mInstance, marital);
    }

    public void setPolitics(String politics)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setPolitics.invokeObject(mInstance, politics);
    }

    public void setVendor(String vendor)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setVendor.invokeObject(mInstance, vendor);
    }

    public void setZip(String zip)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setZip.invokeObject(mInstance, zip);
    }

    /**
     * Hands the map itself to the request's setMetaValues method.
     */
    public void setMetaValues(Map<String, String> metaValues)
    {
        MillennialProxy$MillennialRequestProxy$sMethod.setMetaValues.invokeObject(mInstance, metaValues);
    }

}
