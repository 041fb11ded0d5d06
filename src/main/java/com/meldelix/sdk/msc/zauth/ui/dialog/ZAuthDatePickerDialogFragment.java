/*
 * Collects a birthdate in one of three modes chosen by two static flags: a scroll-wheel
 * DatePicker, separate month/day/year text fields, or a year-only text field. The flags come from
 * a constructor or, lazily, from an experiment value through the static getters. Because the flags
 * are static, they are shared by every instance. In text modes, a watcher on each field calls
 * checkButtonState, so OK is enabled only when every present field parses and is in range. On OK,
 * the dialog closes and reads the year. If the user turns 13 this calendar year and only a year
 * was asked, it opens a full-date follow-up dialog. Otherwise it sends the chosen Calendar to the
 * listener in a Bundle.
 */
package com.meldelix.sdk.msc.zauth.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.StringUtils;
import com.meldelix.sdk.msc.util.ZAuthUtils;
import com.meldelix.sdk.wfn.manager.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class ZAuthDatePickerDialogFragment extends DialogFragment {

    /**
     * Calendar months are zero-based, so 0 is January; used as the month in year-only mode.
     */
    private final int DUMMY_BIRTH_MONTH = 0;
    /**
     * Also subtracted from the typed month to get Calendar's zero-based month, and used as the
     * seconds value in year-only mode.
     */
    private final int DUMMY_BIRTH_DAY = 1;
    /**
     * A year difference of exactly this value opens the full-date follow-up dialog instead of
     * returning a result.
     */
    private final int PARAM_VERIFICATION_AGE = 13;
    ZAuthDialogListener mListener;
    /**
     * Used to prefill the inputs; when null, nothing is prefilled.
     */
    Calendar mCurrentDate = Calendar.getInstance();
    int mEnteredYear;
    EditText mMonth;
    EditText mDay;
    EditText mYear;
    DatePicker mDatePicker;
    /**
     * A value above 1900 is preset into the year input. In full-date wheel mode it also causes the
     * year column to be hidden.
     */
    int mYearToShow;
    private Calendar mNow = Calendar.getInstance();
    private Button mButton;
    /**
     * True only for the follow-up dialog; in wheel mode the year then comes from mYearToShow
     * rather than from the picker.
     */
    boolean mYearInvisible;

    /**
     * Parses the SDK level string; above 10, the activity is switched to AppBaseTheme before the
     * dialog view is inflated.
     */
    private boolean mUseHolo = Integer.valueOf(Build.VERSION.SDK) > 10;
    /**
     * Boxed so that null means "not decided yet". Any constructor overwrites these for all
     * instances.
     */
    static Boolean mFullDateBirthdateExperiment;
    static Boolean mScrollWheelBirthdateExperiment;

    /**
     * Leaves the listener null, so OK produces no callback. Both flags keep whatever static values
     * were last set.
     */
    public ZAuthDatePickerDialogFragment() {
        mYearInvisible = false;
    }

    /**
     * Used by the OK handler to build the follow-up dialog, with the year already chosen and
     * mYearInvisible set.
     */
    @SuppressLint("ValidFragment")
    ZAuthDatePickerDialogFragment(Context context, ZAuthDialogListener listener, Calendar currentDate, boolean fullDateBirthdateExperiment, int yearToShow, boolean scrollWheelBirthdateExperiment) {
        mListener = listener;
        mCurrentDate = currentDate;
        mNow = Calendar.getInstance();
        mFullDateBirthdateExperiment = fullDateBirthdateExperiment;
        mScrollWheelBirthdateExperiment = scrollWheelBirthdateExperiment;
        mYearToShow = yearToShow;
        mYearInvisible = true;
    }

    @SuppressLint("ValidFragment")
    public ZAuthDatePickerDialogFragment(Context context, ZAuthDialogListener listener, Calendar currentDate, boolean fullDateBirthdateExperiment, boolean scrollWheelBirthdateExperiment) {
        mListener = listener;
        mCurrentDate = currentDate;
        mNow = Calendar.getInstance();
        mFullDateBirthdateExperiment = fullDateBirthdateExperiment;
        mScrollWheelBirthdateExperiment = scrollWheelBirthdateExperiment;
        mYearInvisible = false;
    }

    /**
     * Experiment groups "0", "1" and "4" select full-date entry; "3" and "6" select the scroll
     * wheel. Because the two lists share no value, this never sets both flags. An empty or null
     * group, or any other value, leaves both false. For example, group "3" gives a wheel showing
     * the year only.
     */
    private static void setExperiments() {
        final String experimentGroup = MSCManager.getWfnExperimentValue("msc_age_verification_entry");
        if (!TextUtils.isEmpty(experimentGroup)) {
            mFullDateBirthdateExperiment = Arrays.asList("0", "1", "4").contains(
                    experimentGroup);
            mScrollWheelBirthdateExperiment = Arrays.asList("3", "6").contains(
                    experimentGroup);
        } else {
            mFullDateBirthdateExperiment = false;
            mScrollWheelBirthdateExperiment = false;
        }
    }

    /**
     * Decides both flags on first use, unless a constructor has already set this one.
     */
    public static boolean getFullDateBirthdateExperiment() {
        if (mFullDateBirthdateExperiment == null) {
            setExperiments();
        }
        return mFullDateBirthdateExperiment;
    }

    public static boolean getScrollWheelBirthdayExperiment() {
        if (mScrollWheelBirthdateExperiment == null) {
            setExperiments();
        }
        return mScrollWheelBirthdateExperiment;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view;
        if (mUseHolo){
            getActivity().setTheme(R.style.AppBaseTheme);
        }
        // Wheel mode: a DatePicker whose OK button is always enabled.
        if (mScrollWheelBirthdateExperiment) {
            view = inflater.inflate(R.layout.zauth_dialog_date_ui_picker, null);
            mDatePicker = (DatePicker) view.findViewById(R.id.zauth_date_picker_ui);
            mButton = (Button) view.findViewById(R.id.zauth_dialog_button_ok);
            // In year-only mode, the day and month columns are hidden. Both the Picker and Spinner
            // field names are tried, and any name DatePicker does not declare is skipped by
            // findAndHideField's catch.
            if (!mFullDateBirthdateExperiment) {
                findAndHideField(mDatePicker, "mDayPicker");
                findAndHideField(mDatePicker, "mMonthPicker");
                findAndHideField(mDatePicker, "mDaySpinner");
                findAndHideField(mDatePicker, "mMonthSpinner");
            } else if (mYearToShow > 1900) {
                findAndHideField(mDatePicker, "mYearPicker");
                findAndHideField(mDatePicker, "mYearSpinner");
            }
            if (mCurrentDate != null ) {
                mDatePicker.updateDate(mCurrentDate.get(Calendar.YEAR),
                        mCurrentDate.get(Calendar.MONTH),
                        mCurrentDate.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            if (mFullDateBirthdateExperiment) {
                view = inflater.inflate(R.layout.zln_auth_dialog_birthdate_picker, null);
                mButton = (Button) view.findViewById(R.id.zauth_dialog_button_ok);
                mMonth = (EditText) view.findViewById(R.id.zauth_dialog_date_picker_month);
                mDay = (EditText) view.findViewById(R.id.zauth_dialog_date_picker_day);
                mYear = (EditText) view.findViewById(R.id.zauth_dialog_date_picker_year);

                mYear.addTextChangedListener(new ZAuthTextWatcher(ZAuthDatePickerDialogFragment.this, mYear));
                mMonth.addTextChangedListener(new ZAuthTextWatcher(ZAuthDatePickerDialogFragment.this, mMonth));
                mDay.addTextChangedListener(new ZAuthTextWatcher(ZAuthDatePickerDialogFragment.this, mDay));

                if (mCurrentDate != null) {
                    // Calendar months are zero-based, so MONTH 2 is shown as "3".
                    mDay.setText(String.valueOf(mCurrentDate.get(Calendar.DAY_OF_MONTH)));
                    mMonth.setText(String.valueOf(mCurrentDate.get(Calendar.MONTH) + 1));
                }

            } else {
                view = inflater.inflate(R.layout.zauth_dialog_date_yearonly_picker, null);
                mButton = (Button) view.findViewById(R.id.zauth_dialog_button_ok);
                mYear = (EditText) view.findViewById(R.id.zauth_dialog_date_picker_year);
                mYear.addTextChangedListener(new ZAuthTextWatcher(ZAuthDatePickerDialogFragment.this, mYear));
            }
            if (mCurrentDate != null) {
                // Prefills the year for both the full-date and year-only text layouts.
                mYear.setText(String.valueOf(mCurrentDate.get(Calendar.YEAR)));
            }
        }
        // The wheel always holds a date, so OK is enabled immediately. In text modes, the enabled
        // state changes through checkButtonState as fields are edited.
        if (mScrollWheelBirthdateExperiment) {
            mButton.setEnabled(true);
        }

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is cancelled first; the listener or follow-up dialog runs afterwards.
                closeDialog();
                // Starts at the current time, and its year is used for the age check below.
                Calendar selectedDate = Calendar.getInstance();

                if(mScrollWheelBirthdateExperiment) {
                    mEnteredYear = mDatePicker.getYear();
                } else {
                    // Relies on OK having been enabled only when the year text parses.
                    mEnteredYear = getInt(mYear);
                }

                // When only a year was asked and the current year minus the entered year is
                // exactly 13, the user may or may not have turned 13 yet. A full-date dialog is
                // therefore shown to settle it.
                if(!mFullDateBirthdateExperiment && selectedDate.get(Calendar.YEAR) - mEnteredYear == PARAM_VERIFICATION_AGE) {
                    // Passing true sets the static full-date flag for every instance, including
                    // this one.
                    ZAuthDatePickerDialogFragment dp = new ZAuthDatePickerDialogFragment(view.getContext(), mListener, mCurrentDate, true, mEnteredYear, mScrollWheelBirthdateExperiment);
                    dp.show(getFragmentManager(), "ZAuthDatePickerDialogFragment");
                } else {
                    if (mFullDateBirthdateExperiment) {
                        if (mScrollWheelBirthdateExperiment) {
                            // In the follow-up dialog, the year column may be hidden, so the year
                            // passed in is used instead of the picker's.
                            if(mYearInvisible) {
                                mEnteredYear = mYearToShow;
                            }
                            selectedDate.set(mEnteredYear, mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), 0, 0, 0);
                        } else {
                            // The typed month is one-based: "3" becomes MONTH 2. The typed day is
                            // used as is.
                            selectedDate.set(mEnteredYear, getInt(mMonth) - DUMMY_BIRTH_DAY, getInt(mDay), 0, 0, 0);
                        }
                    } else {
                        // Year-only mode yields 1 January of the entered year at 00:00:01.
                        selectedDate.set(mEnteredYear, DUMMY_BIRTH_MONTH, DUMMY_BIRTH_DAY, 0, 0, DUMMY_BIRTH_DAY);
                    }
                    Bundle bundle = new Bundle();
                    // The listener reads the chosen Calendar from the bundle under this key.
                    bundle.putSerializable("com.meldelix.wfn.bdate.set", selectedDate);
                    if (mListener != null) {
                        mListener.onDialogPositiveClick(ZAuthDatePickerDialogFragment.this, bundle);
                    }
                }
            }
        });

        /*if a year above 1900 was given, preset it */
        if(mYearToShow > 1900) {
            // Text modes write the year into the field. The wheel is reset to 1 January of that
            // year with no change listener, replacing the earlier updateDate prefill.
            if (!mScrollWheelBirthdateExperiment) {
                mYear.setText(String.valueOf(mYearToShow));
            } else {
                mDatePicker.init(mYearToShow, 0, 1, null);
            }
        }
        // setting up custom dialog with no title bar
        Dialog dialog = new ZAuthDialog(getActivity(), view);
        // Lets a touch on the dialog dismiss the soft keyboard.
        ZAuthUtils.addTouchListenerForKeyboardDismissal(getActivity(), dialog, view);

        return dialog;
    }

    /**
     * Throws NumberFormatException on empty or non-numeric text; the exception is not caught here.
     */
    final int getInt(EditText editText) {
        return Integer.parseInt(editText.getText().toString());
    }

    /**
     * OK is enabled exactly when fieldsFilledAndNoErrors returns true.
     */
    final void checkButtonState() {
        boolean buttonEnabled = fieldsFilledAndNoErrors();
        if (buttonEnabled) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    private boolean fieldsFilledAndNoErrors() {
        // A null field is absent from the current layout and counts as valid. Year-only mode
        // checks just the year, and wheel mode, with all three null, always passes.
        return (mMonth == null || isMonthValid()) && (mDay == null || isDayValid()) && (mYear == null || isYearValid());
    }

    final void closeDialog(){
        getDialog().cancel();
    }

    /**
     * Accepts 1 to 12. In the current year, a month after the current one is rejected: if
     * Calendar.MONTH is 4 (May), a typed 6 fails. A non-numeric month or year makes it false.
     */
    private boolean isMonthValid() {
        try {
            if (!StringUtils.isEmpty(mMonth)) {
                int month = Integer.parseInt(mMonth.getText().toString());
                int year = Integer.parseInt(mYear.getText().toString());
                if (month >= 1 && month <= 12) {
                    if (year == mNow.get(Calendar.YEAR)) {
                        if (month > mNow.get(Calendar.MONTH) + 1) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (NumberFormatException ex) {
        }
        return false;
    }

    /**
     * Accepts 1 to 31 for any month. If the typed year and month are the current ones, a day after
     * today is rejected. Any unparseable field makes it false.
     */
    private boolean isDayValid() {
        try {
            if (!StringUtils.isEmpty(mDay)) {
                int day = Integer.parseInt(mDay.getText().toString());
                int month = Integer.parseInt(mMonth.getText().toString());
                int year = Integer.parseInt(mYear.getText().toString());
                if (day >= 1 && day <= 31) {
                    if ((year == mNow.get(Calendar.YEAR) && month == mNow.get(Calendar.MONTH) + 1)) {
                        if (day > mNow.get(Calendar.DAY_OF_MONTH)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (NumberFormatException ex) {
        }
        return false;
    }

    /**
     * Accepts 1900 up to the current year inclusive; empty or non-numeric text is invalid.
     */
    private boolean isYearValid() {
        try {
            if (!StringUtils.isEmpty(mYear)) {
                int year = Integer.parseInt(mYear.getText().toString());
                if (year >= 1900 && year <= mNow.get(Calendar.YEAR)) {
                    return true;
                }
            }
        } catch (NumberFormatException ex) {
        }
        return false;
    }


    /**
     * Reads a private DatePicker field by reflection and hides it. Any exception, such as a
     * missing field or a value that is not a View, is logged and leaves the picker unchanged.
     */
    private void findAndHideField(DatePicker picker, String field) {
        try {
            Field pickerField = DatePicker.class.getDeclaredField(field);
            if (pickerField != null) {
                pickerField.setAccessible(true);
                View datePicker = (View) pickerField.get(picker);
                datePicker.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.i("DatePickerDialog", "Unable to hide nonexistent field");
        }
    }

    /**
     * On each edit, revalidates the whole form and colours this field by whether it is empty.
     */
    class ZAuthTextWatcher implements TextWatcher {
        private EditText mEditText;
        final ZAuthDatePickerDialogFragment fragment;

        ZAuthTextWatcher(ZAuthDatePickerDialogFragment fragment, EditText editText) {
            super();
            this.fragment = fragment;
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Revalidation runs before the colour change, so OK reflects the newly typed text.
            fragment.checkButtonState();
            if (s.length() > 0) {
                mEditText.setTextColor(fragment.getResources().getColor(R.color.input_text_color));
            } else {
                mEditText.setTextColor(fragment.getResources().getColor(R.color.primary_disabled_color));
            }
        }
    }
}
