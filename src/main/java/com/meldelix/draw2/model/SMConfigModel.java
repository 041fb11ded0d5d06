/*
 * Wraps a server config map and weighs its bundle version fields against the installed app
 * version. Getters read keys from the map through MapUtils with fixed fallbacks, while the
 * constructor reads the installed version name and code from the package manager once. The upgrade
 * checks compare the suggested or required version from the config with that installed version
 * name.
 */
package com.meldelix.draw2.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.GameStringUtils;

import java.util.Map;

public class SMConfigModel {

    private static final String KEY_VALID_FOR_BUNDLE_MIN    = "validForBundleMin";
    private static final String KEY_VALID_FOR_BUNDLE_MAX    = "validForBundleMax";
    private static final String KEY_SUGGESTED_BUNDLE_VERSION= "suggestedBundleVersion";
    private static final String KEY_REQUIRED_BUNDLE_VERSION = "requiredBundleVersion";
    private static final String KEY_PATCH_VERSION           = "patchVersion";
    private static final String KEY_UPGRADE_URL_FREE        = "upgradeURL.free";
    private static final String KEY_UPGRADE_URL_PAID        = "upgradeURL.paid";

    /**
     * These values remain in place when the package lookup in the constructor throws.
     */
    private String mBundleVersionName = "0.1";
    private int mBundleVersionCode = 10;

    private Map<String, Object> mConfig;

    public SMConfigModel(Map<String, Object> config) {
        mConfig = config;

        // Read the installed version name and code
        Context context = SomethingApplication.getAppContext();
        try {
            // Flag 0 asks for no extra package details; only versionName and versionCode are read.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mBundleVersionName = pInfo.versionName;
            mBundleVersionCode = pInfo.versionCode;
        } catch (Exception e) { }
    }

    public String  getValidForBundleMin()       { return MapUtils.getString(mConfig, KEY_VALID_FOR_BUNDLE_MIN, "0.1"); }
    public String  getValidForBundleMax()       { return MapUtils.getString(mConfig, KEY_VALID_FOR_BUNDLE_MAX, "0.1"); }
    public String  getRequiredBundleVersion()   { return MapUtils.getString(mConfig, KEY_REQUIRED_BUNDLE_VERSION, "0.1"); }
    public String  getSuggestedBundleVersion()  { return MapUtils.getString(mConfig, KEY_SUGGESTED_BUNDLE_VERSION, "0.1"); }
    /**
     * Falls back to an empty string when the key is missing from the config.
     */
    public String  getUpgradeUrl()              { return MapUtils.getString(mConfig, KEY_UPGRADE_URL_FREE, ""); }
    public int     getPatchVersion()            { return MapUtils.getInt(mConfig, KEY_PATCH_VERSION, 0); }

    public boolean isUpgradeSuggested() {
        // True when compareVersions ranks the suggested version above the installed version name;
        // with no config entry the suggested version falls back to "0.1".
        return GameStringUtils.compareVersions(getSuggestedBundleVersion(), mBundleVersionName) > 0;
    }

    public boolean isUpgradeRequired() {
        return GameStringUtils.compareVersions(getRequiredBundleVersion(), mBundleVersionName) > 0;
    }
}
