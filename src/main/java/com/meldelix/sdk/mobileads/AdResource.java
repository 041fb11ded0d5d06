/*
 * Resolves the SDK's layouts, views, drawables, animations and raw files to Android resource ids
 * at runtime, by name and type through Resources.getIdentifier in the Context's package, so the
 * ids need not be known at compile time. Each AdResourceId holds one name/type pair and caches the
 * id once it is found. Nested interfaces group the pairs by resource type, while the string and
 * color groups hold plain constants instead of lookups.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.util.AdLog;

interface AdResource {
    public static class AdResourceId {
        private static final String LOG_TAG = "AdResourceId";

        private final String mName;
        private final String mDefType;
        /**
         * Zero means unresolved, because getIdentifier returns 0 when nothing matches; a missing
         * resource is therefore looked up again, and logged again, on every call.
         */
        private int mId = 0;

        AdResourceId(final String name, final String defType) {
            mName = name;
            mDefType = defType;
        }

        /**
         * Needs a Context for its Resources and package name. For example,
         * layout.redirect.id(context) searches for "layout/redirect" in context.getPackageName()
         * and returns that id, or 0 when it is absent.
         */
        public int id(final Context context) {
            if (mId == 0) {
                mId = context.getResources().getIdentifier(mName, mDefType, context.getPackageName());
            }

            if (mId == 0) {
                AdLog.d(LOG_TAG, "Unable to find resource: " + mDefType + "/" + mName);
            }

            return mId;
        }
    }

    public interface id {
        /**
         * The defType string passed to getIdentifier for every entry in this group.
         */
        static final String ID = "id";
        final static AdResourceId powerBar = new AdResourceId("powerBar", ID);
        final static AdResourceId timerAnimationLayout = new AdResourceId("timerAnimationLayout", ID);
        final static AdResourceId timerAnimationView = new AdResourceId("timerAnimationView", ID);
        final static AdResourceId timerLabel = new AdResourceId("timerLabel", ID);
        final static AdResourceId timerLabelLayout = new AdResourceId("timerLabelLayout", ID);
        final static AdResourceId redirectButton = new AdResourceId("redirectButton", ID);
    }

    public interface layout {
        static final String LAYOUT = "layout";
        final static AdResourceId power_bar = new AdResourceId("power_bar", LAYOUT);
        final static AdResourceId timer = new AdResourceId("timer", LAYOUT);
        final static AdResourceId redirect = new AdResourceId("redirect", LAYOUT);
    }

    public interface drawable {
        static final String DRAWABLE = "drawable";
        final static AdResourceId btn_close_on = new AdResourceId("btn_close_on", DRAWABLE);
        final static AdResourceId btn_close_off = new AdResourceId("btn_close_off", DRAWABLE);
        final static AdResourceId timer_circle = new AdResourceId("timer_circle", DRAWABLE);
    }

    /**
     * Literal texts used directly by callers, not looked up as resources.
     */
    public interface string {
        final static String interstitial_loading_message = "Loading...";
        final static String default_click_through_message = "Visit Site";
        final static String default_w2e_confirm_dismiss_message = "Are you sure you want to exit? You won't get the reward.";
        final static String default_w2e_confirm_dismiss_resume_button = "No";
        final static String default_w2e_confirm_dismiss_stop_button = "Yes";
    }

    public interface anim {
        static final String ANIM = "anim";
        final static AdResourceId timer_rotate = new AdResourceId("timer_rotate", ANIM);
        final static AdResourceId fade_in = new AdResourceId("fade_in", ANIM);
        final static AdResourceId fade_out = new AdResourceId("fade_out", ANIM);
    }

    public interface color {
        /**
         * A color value passed straight to setTextColor, not a resource id, so it needs no lookup.
         */
        final static int navy_blue = -14268799;
    }

    public interface raw {
        static final String RAW = "raw";
        final static AdResourceId default_settings = new AdResourceId("default_settings", RAW);
        final static AdResourceId w2e_congrats = new AdResourceId("w2e_congrats", RAW);
        final static AdResourceId w2e_congrats_default = new AdResourceId("w2e_congrats_default", RAW);
        final static AdResourceId format = new AdResourceId("format", RAW);
        final static AdResourceId zmraid = new AdResourceId("zmraid", RAW);
        final static AdResourceId mraid_ext = new AdResourceId("mraid_ext", RAW);
        final static AdResourceId mraid_internal = new AdResourceId("mraid_internal", RAW);
    }
}
