/*
 * Two permission actions, grant and deny, with ordinals 0 and 1.
 */
package com.meldelix.api;

public enum TrackConstants$PermissionAction {
    grant,
    deny
}
