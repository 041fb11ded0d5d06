/*
 * Hosts the parental-controls screen and hands PIN entry to ParentalControlsPinActivity, which is
 * used both to turn the lock on and to turn it off. A click on the fragment's button, or the
 * static startPinEntry, launches the PIN screen with the current PIN as an extra; a null extra
 * tells that screen no lock is set. When an OK result comes back, the returned PIN is stored in
 * the shared model, a ParentalLockEvent is posted on the application event bus, and this screen
 * closes.
 */
package com.meldelix.draw2.ui.parentalcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.ParentalLockEvent;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMParentalControlModel;

public class ParentalControlsActivity
    extends BaseActivity
    implements View.OnClickListener
{
    String pinCode;
    SMParentalControlModel model;



    static public String PIN_EXTRA_KEY = "meldelix.something.parentalcontrol.pin";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parental_lock_activity);

        model = SMParentalControlModel.getInstance();
        // Read once at creation; onClick sends this cached value, while startPinEntry reads the
        // model at call time.
        pinCode = model.getPinCode();

    }

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_parental_controls);
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(getApplicationContext(), ParentalControlsPinActivity.class);
        i.putExtra(PIN_EXTRA_KEY, pinCode);
        startActivityForResult(i, ParentalControlsPinActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ParentalControlsPinActivity.REQUEST_CODE ) {
            if (resultCode == RESULT_OK) {
                // Shadows the field. Deactivation returns OK with no data, so this stays null and
                // a null PIN is stored, which turns the lock off.
                String pinCode = null;
                if (data != null) {
                    pinCode = data.getStringExtra(PIN_EXTRA_KEY);
                }

                model.setPinCode(pinCode);
                // The flag is true only when a PIN came back, meaning the lock was just activated.
                SomethingApplication.getEventBus().post(new ParentalLockEvent(this, pinCode != null));
                finish();
            }
        }

        // Called for every result, so request codes this method ignores still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The analytics call runs even when activity is null. The result goes to the passed activity's
     * onActivityResult, so that activity must handle ParentalControlsPinActivity.REQUEST_CODE
     * itself.
     */
    static public void startPinEntry(Activity activity) {
        AnalyticsTracker.getInstance().logFlowSimple("parental_controls", "", "clicked", "");
        if (activity != null) {
            Intent i = new Intent(activity, ParentalControlsPinActivity.class);
            i.putExtra(PIN_EXTRA_KEY, SMParentalControlModel.getInstance().getPinCode());
            activity.startActivityForResult(i, ParentalControlsPinActivity.REQUEST_CODE);
        }
    }
}
