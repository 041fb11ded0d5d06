// Stand-in for the Facebook SDK 3.x (sign-in service): how a session asks the user to sign in.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SSO_ONLY,
    SUPPRESS_SSO
}
