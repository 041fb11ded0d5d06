/*
 * Enumerates credential kinds; AppCredentials persists the ordinal, so order matters.
 */
package com.meldelix.draw2.net;

public enum AppCredentials$AuthType {
    AuthTypeNone, AuthTypeEmail, AuthTypeFacebook, AuthTypeZAuthEmail, AuthTypeZAuthFacebook
}
