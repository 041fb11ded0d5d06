package com.meldelix.sdk.economy.util;

import org.json.JSONObject;

/**
 * A collection of convenience methods for comparing two objects of the same
 * type for equality. The {@code areEqual} methods
 * defined in this class will correctly compare two primitive or object values
 * of the same type and will correctly handle comparing two {@code null}
 * objects.
 */
public final class EqualsUtils {

    /**
     * Returns {@code true} if {@code lhs == rhs}.
     */
    public static boolean areEqual(boolean lhs, boolean rhs) {
        return lhs == rhs;
    }

    /**
     * Returns {@code true} if {@code lhs == rhs}.
     */
    public static boolean areEqual(char lhs, char rhs) {
        return lhs == rhs;
    }

    /**
     * Returns {@code true} if {@code lhs == rhs}.
     */
    public static boolean areEqual(long lhs, long rhs) {
        return lhs == rhs;
    }

    /**
     * Returns {@code true} if {@code Float.floatToIntBits(lhs) ==
     * Float.floatToIntBits(rhs)}.
     */
    public static boolean areEqual(float lhs, float rhs) {
        // Comparing bits makes NaN equal to NaN and makes 0.0f different from -0.0f, unlike the ==
        // operator.
        return Float.floatToIntBits(lhs) == Float.floatToIntBits(rhs);
    }

    /**
     * Returns {@code true} if {@code Double.doubleToLongBits(lhs) ==
     * Double.doubleToLongBits(rhs)}.
     */
    public static boolean areEqual(double lhs, double rhs) {
        // Comparing bits makes NaN equal to NaN and makes 0.0 different from -0.0, unlike the ==
        // operator.
        return Double.doubleToLongBits(lhs) == Double.doubleToLongBits(rhs);
    }

    /**
     * Returns {@code true} if both objects are JSON converted to String are equal. 
     */
    public static boolean areEqual(JSONObject lhs, JSONObject rhs) {
        // This is a major hack, but it will get the job done. Probably need to implement some deep
        // JSON equals. 
        return (lhs == null || rhs == null) ? (lhs == rhs) : lhs.toString().equals(rhs.toString());
    }

    /**
     * Returns {@code true} if the arguments are equal to each other
     * and {@code false} otherwise. Consequently, if both arguments are
     * {@code null}, {@code true} is returned and if exactly one argument is
     * {@code null}, {@code false} is returned. Otherwise, equality is
     * determined by using the {@link Object#equals Object.equals} method of
     * the first argument.
     */
    public static boolean areEqual(Object lhs, Object rhs) {
        return (lhs == null) ? (rhs == null) : lhs.equals(rhs);
    }
}
