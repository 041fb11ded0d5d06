package com.meldelix.sdk.msc.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

/**
 * An Activity that follows the system auto-rotate setting: it rotates with the
 * sensor while auto-rotation is enabled and keeps its requested orientation otherwise.
 */
public class RotateableActivity extends Activity {
    private ContentObserver mOrientationObserver;
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation requested in the manifest or before this point is kept, to be restored
        // when auto-rotate is turned off.
        mScreenOrientation = getRequestedOrientation();
        mOrientationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                setRotatable();
            }
        };

        // Watches the system auto-rotate setting so that changing it while the activity is open
        // takes effect at once.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, mOrientationObserver);

        setRotatable();
    }


    @Override
    protected void onDestroy() {
        // remove the settings listener so that we don't get callbacks after destruction
        getContentResolver().unregisterContentObserver(mOrientationObserver);
        mOrientationObserver = null;

        super.onDestroy();
    }

    /**
     * Auto-rotate value 1 means rotate with the sensor; any other value restores the saved
     * orientation. When the setting is missing, the orientation is left unchanged.
     */
    final void setRotatable() {
        try {
            // Reflect the Settings value for accelerometer_rotation
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                // Accellerometer rotation has been disabled from settings so we set the default screen orientation for this activity
                setRequestedOrientation(mScreenOrientation);
            }
        } catch (Settings.SettingNotFoundException e) {

        }
    }
}
