/*
 * Runs PIN entry for activating or deactivating the parental lock, driven by the integer state.
 * The state picks both the prompt shown by updateNotes and what afterTextChanged does with a
 * completed entry: 1 asks for a new PIN, 2 asks to confirm it, 3 asks for the stored PIN, 4
 * follows a failed confirmation, and 5 follows a wrong unlock PIN. A successful activation returns
 * the new PIN in the result intent; a successful deactivation returns RESULT_OK with no data.
 */
package com.meldelix.draw2.ui.parentalcontrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

public class ParentalControlsPinActivity
    extends BaseActivity
    implements TextWatcher
{

    /**
     * Callers pass this to startActivityForResult and compare it in onActivityResult to recognise
     * this screen's result.
     */
    static public int REQUEST_CODE = 2269;

    EditText pinEntry;
    SMTextView pinNotes;

    boolean activating = true;
    int state;
    /**
     * In unlock mode this is the stored PIN; in activation mode it is the first entry waiting for
     * confirmation.
     */
    String pin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parental_lock_fragment);

        setupViews();
        updateNotes();
        refreshTitle();
    }

    private void setupViews() {
        pinEntry = (EditText)findViewById(R.id.pin_entry);
        pinEntry.addTextChangedListener(this);

        pinNotes = (SMTextView)findViewById(R.id.pin_notes);

        pin = getIntent().getStringExtra(ParentalControlsActivity.PIN_EXTRA_KEY);
        // A missing extra means no lock is set, so the screen activates.
        activating = pin == null;

        state = activating ? 1 : 3; // enter new pin / enter pin to unlock
    }

    private void updateNotes() {
        switch( state ) {
            case 1:
                pinNotes.setLocalizedText(R.string.package_parentalcontrols,R.string.key_parentalcontrols_pin_activate_message);
                break;
            case 2:
                pinNotes.setLocalizedText(R.string.package_parentalcontrols,R.string.key_parentalcontrols_pin_activate_reenter);
                break;
            case 3:
                pinNotes.setLocalizedText(R.string.package_parentalcontrols,R.string.key_parentalcontrols_pin_deactivate_message);
                break;
            case 4:
                pinNotes.setLocalizedText(R.string.package_parentalcontrols,R.string.key_parentalcontrols_pin_activate_error);
                break;
            case 5:
                pinNotes.setLocalizedText(R.string.package_parentalcontrols,R.string.key_parentalcontrols_pin_deactivate_error);
                break;
        }
    }

    @Override
    protected String getScreenTitle() {
        return (activating) ? LanguageManager.getInstance().getStringById(R.string.package_parentalcontrols, R.string.key_parentalcontrols_pin_activate_title) : LanguageManager.getInstance().getStringById(R.string.package_parentalcontrols, R.string.key_parentalcontrols_pin_deactivate_title);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        String matchString = editable.toString();
        // An entry is processed when it reaches four characters; with 1 to 3 characters nothing
        // happens. Typing "1234" fires on the fourth key.
        if (editable.length() > 3 ) {
            // match is false whenever pin is null, so a first entry never counts as a match.
            boolean match = pin != null && matchString.equals(pin);
            switch( state ) {
                case 1:
                case 4:
                    // States 1 and 4 behave alike: the entry becomes the candidate and the user is
                    // asked to re-enter it.
                    pin = matchString;
                    state = 2;
                    break;
                case 2:
                    if( match ) {
                        AnalyticsTracker.getInstance().logFlowSimple(null, "safe_mode", "on", null);
                        // The new PIN is written into the launching intent, which is returned as
                        // the result data.
                        getIntent().putExtra(ParentalControlsActivity.PIN_EXTRA_KEY, pin);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } else {
                        // After a mismatch the candidate is dropped, so the next entry starts a
                        // new PIN rather than retrying the confirmation.
                        pin = null;
                        state = 4;
                    }
                    break;
                case 3:
                case 5:
                    if( match ) {
                        AnalyticsTracker.getInstance().logFlowSimple(null, "safe_mode", "off", null);
                        // No data is attached, so the caller reads a null PIN and turns the lock
                        // off.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // pin keeps the stored value, so each retry is compared against it again.
                        state = 5;
                    }
                    break;

            }
            // Clearing the field triggers afterTextChanged again with empty text, which the length
            // check ignores.
            pinEntry.setText("");
            updateNotes();
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports cancellation, which callers ignore because they act only on RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void closeScreen() {
        setResult(RESULT_CANCELED);
        super.closeScreen();
    }
}
