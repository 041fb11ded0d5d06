package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdEvent;

class BannerController {

    interface Banner {

        enum DisplayState {
            READY_TO_ROTATE,
            ROTATION_FAILED,
            DISPLAYED_AD,
            HIDDEN;

            /**
             * Only READY_TO_ROTATE and DISPLAYED_AD have their own event states; ROTATION_FAILED
             * and HIDDEN both report Idle.
             */
            public AdEvent.DisplayState getEventState() {

                if (this == READY_TO_ROTATE) {
                    return AdEvent.DisplayState.Waiting;
                } else if (this == DISPLAYED_AD) {
                    return AdEvent.DisplayState.Displayed;
                } else {
                    return AdEvent.DisplayState.Idle;
                }
            }
        }

        enum LoadState {
            /**
             * Each state carries the lowercase string used when it is written to JSON.
             */
            IDLE("idle"), LOADING_AD("loading"), FAILED_TO_LOAD_AD("failed"), AD_READY("ready");

            private final String mJsonValue;

            LoadState(final String jsonValue) {
                mJsonValue = jsonValue;
            }

            public String getJsonValue() {
                return mJsonValue;
            }
        }
    }


    /**
     * Each cause carries the upper-case string used in JSON, for example RotationCap becomes
     * "ROTATION_CAP".
     */
    enum RotationStoppedCause {
        RotationIntervalZero("ROTATION_INTERVAL_ZERO"),
        RotationCap("ROTATION_CAP"),
        Disabled("DISABLED");

        private final String mJsonValue;

        RotationStoppedCause(final String jsonValue) {
            mJsonValue = jsonValue;
        }

        public String getJsonValue() {
            return mJsonValue;
        }
    }

}
