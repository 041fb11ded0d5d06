/*
 * Holds a social network id and a device id string, both written only by init. getZdid returns
 * null until init has run. Both methods are synchronized, so a reader on another thread sees what
 * init wrote.
 */
package com.meldelix.draw2;

import android.provider.Settings;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.app.SomethingApplication;

/**
 * The device id the services know this install by (its zDID), kept with the social network it was
 * set up for; logout sends it so the server can forget the device.
 */
public class ZdidManager {
    private String zdid;
    private SocialUtil.SNID snid;

    public synchronized void init(SocialUtil.SNID snid) {
        this.snid = snid;
        // The value is read from the platform's secure ANDROID_ID setting and needs the
        // application context to be available; calling init again re-reads it and replaces snid.
        this.zdid = Settings.Secure.getString(SomethingApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public synchronized String getZdid() {
        return zdid;
    }
}
