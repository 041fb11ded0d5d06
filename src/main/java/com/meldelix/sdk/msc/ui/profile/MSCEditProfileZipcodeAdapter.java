/*
 * Adapter for a single-row list that takes a numeric postal code. The row count comes from the
 * settings enum, which currently yields one row. getView inflates a row or reuses one, picks a
 * background by the row's position, sets the title from the enum, switches the editor to numeric
 * input, clears it and sets a hint, and hides the next button. The title and editor views of the
 * most recently bound row are kept in fields, so getDataTextView and setDataText act on that row
 * and depend on getView having run first.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfileZipcodeAdapter extends BaseAdapter {
    public static final int INVALID_POSITION = -1;
    /**
     * Overwritten on every getView call, so it points at the editor of the last row bound.
     */
    CustomEditTextView dataText;
    private MSCEditProfileView$MSCEditProfileViewDataSource mDataSource;
    private final Context mContext;
    TextView titleText;

    public MSCEditProfileZipcodeAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return this.mContext;
    }

    public MSCEditProfileView$MSCEditProfileViewDataSource getDataSource() {
        return this.mDataSource;
    }

    public void setDataSource(MSCEditProfileView$MSCEditProfileViewDataSource dataSource) {
        this.mDataSource = dataSource;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Equals the number of enum constants, which is one, so the list shows exactly one row.
     */
    public int getCount() {
        return MSCEditProfileZipcodeAdapter$SettingsResource.values().length;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        boolean bSingleCell;
        boolean bFirstCell;
        boolean bLastCell;
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.msc_option_cell_item, null);
        }
        // With one row, bSingleCell is true, the first and last checks both come out false, and
        // the only-row background is the one chosen.
        if (getCount() == 1) {
            bSingleCell = true;
        } else {
            bSingleCell = false;
        }
        if (bSingleCell || position != 0) {
            bFirstCell = false;
        } else {
            bFirstCell = true;
        }
        // Only a row at getCount() - 1 in a list of more than one row counts as the last cell.
        if (bSingleCell || position != getCount() - 1) {
            bLastCell = false;
        } else {
            bLastCell = true;
        }
        if (bSingleCell) {
            overrideBackgroundDrawable(convertView, R.drawable.menupanel_only_row_left);
        } else if (bFirstCell) {
            overrideBackgroundDrawable(convertView, R.drawable.menupanel_first_row_right_tab);
        } else if (bLastCell) {
            overrideBackgroundDrawable(convertView, R.drawable.menupanel_last_row);
        } else {
            overrideBackgroundDrawable(convertView, R.drawable.menupanel_middle_row);
        }
        // These lookups replace the fields, so later calls to getDataTextView return this row's
        // editor.
        this.titleText = (TextView) convertView.findViewById(R.id.title);
        this.dataText = (CustomEditTextView) convertView.findViewById(R.id.text_data);
        // The numeric class, so the keyboard shows digits for the postal code.
        this.dataText.setInputType(InputType.TYPE_CLASS_NUMBER);
        ImageView nextButton = (ImageView) convertView.findViewById(R.id.nextButton);
        if (this.titleText != null) {
            this.titleText.setText(getItemTitle(position));
        }
        // Runs on every bind, so a reused row loses any text it held and shows only the postal
        // code hint.
        setDataText();
        // GONE, so the button takes no space in this row.
        nextButton.setVisibility(View.GONE);
        return convertView;
    }

    public CustomEditTextView getDataTextView() {
        return this.dataText;
    }

    /**
     * Needs a prior getView call, because dataText stays null until a row has been bound.
     */
    public void setDataText() {
        this.dataText.setText("");
        this.dataText.setHint(getContext().getText(R.string.location_postal_code));
    }

    /**
     * The position is ignored, and every row gets the zipcode title.
     */
    private CharSequence getItemTitle(int position) {
        return getContext().getString(MSCEditProfileZipcodeAdapter$SettingsResource.ChangeZipcode.getTitleId());
    }

    /**
     * A null view is skipped, not dereferenced.
     */
    public static void overrideBackgroundDrawable(View v, int drawableId) {
        if (v != null) {
            v.setBackgroundResource(drawableId);
        }
    }
}
