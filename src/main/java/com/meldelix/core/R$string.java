/*
 * Integer resource ids for the client_id and version strings.
 */
package com.meldelix.core;

public final class R$string {
    public static final int client_id = 2131165217;
    public static final int version = 2131165216;
}
