/*
 * Lazily created singleton holding the parental PIN and lock level, which it reloads from
 * SettingsStore on each getInstance call. Setters write through to the store and raise a changed
 * flag that isLockChanged reports once and then clears. Controls count as active only when a
 * non-empty PIN is stored; isAvailableWithDialog then shows an alert offering to open the parental
 * controls screen and reports the content as unavailable.
 */
package com.meldelix.draw2.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.parentalcontrol.ParentalControlsActivity;

public class SMParentalControlModel {

    private static SMParentalControlModel INSTANCE;
    
    private SettingsStore  mSharedPrefs;
    private String         mPinCode;
    private int            mLockLevel;
    private boolean        mLockStatusChanged = false;

    
    public static SMParentalControlModel getInstance() {
        if (INSTANCE == null ) INSTANCE = new SMParentalControlModel();
        // Reloads PIN and level on every call so values changed in the store are picked up; this
        // also sets mSharedPrefs, which the setters rely on.
        INSTANCE.updateLocks();
        return INSTANCE;
    }
    
    private SMParentalControlModel() {

    }
    
    
    private void updateLocks()
    {
        mSharedPrefs = SettingsStore.getInstance();
        
        // attempt to load parental control user defaults
        // note: default returned if parameter does not exist
        mPinCode = mSharedPrefs.getString(R.string.settings_key_parental_code, null);
        // Level 0 is used when nothing is stored, so every item with a non-negative level passes
        // isItemAvailable.
        mLockLevel = mSharedPrefs.getInt(R.string.settings_key_parental_level, 0);
    }
    
    
    public String getPinCode() {
        return mPinCode;
    }

    public int getLockLevel() {
        return mLockLevel;
    }
    
    public void setPinCode(final String code) {
        mPinCode = code;
        mLockStatusChanged = true;
        // A null code removes the stored key, so the next reload sees null and isActivated returns
        // false.
        if(code == null) {
            mSharedPrefs.remove(R.string.settings_key_parental_code);
        }
        else {
            mSharedPrefs.putString(R.string.settings_key_parental_code, code);
        }
    }
    
    
    public void setLockLevel(final int level) {
        mLockLevel = level;
        mLockStatusChanged = true;
        mSharedPrefs.putInt(R.string.settings_key_parental_level, level);
    }
    
    
        
    public boolean isActivated() {
        boolean result = false;
        
        // check for valid data
        if(mPinCode != null && mPinCode.length() > 0) result = true;
        
        return result;
    }
    

    
    public boolean isItemAvailable(int lockLevel) {
        // An item passes when its level is at least the lock level; e.g. with lock level 2, an
        // item at level 1 is blocked and one at level 3 passes.
        boolean available = (lockLevel >= mLockLevel);
        return available;
    }
    

    public boolean isAvailableWithDialog(final Context context) {
        // check if controls are activated
        if(!isActivated()) {
            // With no PIN set, access is granted without showing any dialog.
            return true;
        }
        
        // access language resources
        LanguageManager lman = LanguageManager.getInstance();
        
        // prepare alert to ask for parental code
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(lman.getStringById(R.string.package_parentalcontrols, R.string.key_parentalcontrols_alert_title))
             .setMessage(lman.getStringById(R.string.package_parentalcontrols, R.string.key_parentalcontrols_alert_message));
        
        // prepare action buttons listener
        alert.setPositiveButton(lman.getStringById(R.string.package_parentalcontrols, R.string.key_parentalcontrols_alert_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final Intent intent = new Intent(context, ParentalControlsActivity.class);
                context.startActivity(intent);
            }
        });
        
        alert.setNegativeButton(lman.getStringById(R.string.package_parentalcontrols, R.string.key_parentalcontrols_alert_cancel), null);

        // launch alert
        alert.create().show();
        
        // Returns false at once; the dialog is shown asynchronously and its confirm button only
        // opens ParentalControlsActivity.
        return false;
    }
    
    
    
    public boolean isLockChanged() {
        boolean result = false;
        if(mLockStatusChanged) {
            mLockStatusChanged = false;
            result = true;
        }
        return result;
    }
    
    
}
