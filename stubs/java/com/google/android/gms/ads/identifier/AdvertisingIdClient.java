// Stand-in for Google Play services (a device service): the device's advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** One advertising id per device (this JVM), made up on first use; ad tracking is not limited. */
public class AdvertisingIdClient {
    private static final String DEVICE_AD_ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        // Ignores the context and never limits tracking, unlike Play services, which reads user
        // settings.
        return new Info(DEVICE_AD_ID, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
