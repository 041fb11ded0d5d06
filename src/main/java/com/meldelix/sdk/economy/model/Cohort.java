/*
 * Holds a cohort's code and name. Equality and hashing use the code ignoring case, while
 * isExactMatch compares both fields.
 */
package com.meldelix.sdk.economy.model;

import com.meldelix.sdk.economy.util.EqualsUtils;
import com.meldelix.sdk.economy.util.HashCodeUtils;

public class Cohort {

    protected String mCode;
    protected String mName;

    public Cohort(final String code, final String name) {
        mCode = code;
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof Cohort) {
            Cohort other = (Cohort) obj;

            // Codes are compared ignoring case, and hashCode hashes a case-folded code to match.
            // A null code on the other cohort throws.
            return (this == other || other.getCode().equalsIgnoreCase(this.getCode()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return HashCodeUtils.hash(23, caseKey(getCode()));
    }

    /**
     * Folding each character to upper then lower case mirrors how equalsIgnoreCase compares
     * characters, so two cohorts that equals accepts always get the same hash.
     */
    private static String caseKey(final String code) {
        if (code == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(code.length());
        for (int i = 0; i < code.length(); i++) {
            sb.append(Character.toLowerCase(Character.toUpperCase(code.charAt(i))));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Name:" + mName + "Code:" + mCode;
    }

    /**
     * Unlike equals, compares the code case-sensitively and also requires equal names.
     */
    public boolean isExactMatch(final Cohort cohort) {
        return EqualsUtils.areEqual(mCode, cohort.mCode) && EqualsUtils.areEqual(mName, cohort.mName);
    }
}
