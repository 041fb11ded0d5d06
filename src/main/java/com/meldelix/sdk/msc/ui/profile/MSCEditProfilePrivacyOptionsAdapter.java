/*
 * Supplies rows for a list of privacy options, one for each SettingsResource value, which here
 * means a single row. getView reuses or inflates a cell and picks its background by whether the
 * row is the only, first, last or a middle row. It sets the title from ChangePrivacy, clears and
 * hides the data text, and shows the next arrow. titleText and dataText point at the views of the
 * row built most recently, and setDataText writes to that row.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.ui.customwidgets.CustomEditTextView;
import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfilePrivacyOptionsAdapter extends BaseAdapter
{
    public static final int INVALID_POSITION = -1;
    /**
     * Reassigned on every getView call and null until the first row is built, so setDataText needs
     * getView to have run.
     */
    CustomEditTextView dataText;
    /**
     * Only stored and returned here; getView does not read it.
     */
    private MSCEditProfileView$MSCEditProfileViewDataSource mDataSource;
    private final Context mContext;
    TextView titleText;

    public MSCEditProfilePrivacyOptionsAdapter(Context context)
    {
        mContext = context;
    }

    public Context getContext()
    {
        return mContext;
    }

    public MSCEditProfileView$MSCEditProfileViewDataSource getDataSource()
    {
        return mDataSource;
    }

    public void setDataSource(MSCEditProfileView$MSCEditProfileViewDataSource dataSource)
    {
        mDataSource = dataSource;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            // The string equals Context.LAYOUT_INFLATER_SERVICE.
            view = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(R.layout.msc_option_cell_item, null);
        }
        boolean isOnlyRow;
        boolean isFirstRow;
        boolean isLastRow;
        // With a count of 1, isOnlyRow wins and both other flags stay false. With 3 rows, position
        // 0 is first, 2 is last and 1 is middle.
        if (getCount() == 1)
        {
            isOnlyRow = true;
        } else
        {
            isOnlyRow = false;
        }
        if (!isOnlyRow && position == 0)
        {
            isFirstRow = true;
        } else
        {
            isFirstRow = false;
        }
        if (!isOnlyRow && position == getCount() - 1)
        {
            isLastRow = true;
        } else
        {
            isLastRow = false;
        }
        if (isOnlyRow)
        {
            overrideBackgroundDrawable(view, R.drawable.menupanel_only_row_left);
        } else
        if (isFirstRow)
        {
            overrideBackgroundDrawable(view, R.drawable.menupanel_first_row_right_tab);
        } else
        if (isLastRow)
        {
            overrideBackgroundDrawable(view, R.drawable.menupanel_last_row);
        } else
        {
            overrideBackgroundDrawable(view, R.drawable.menupanel_middle_row);
        }
        titleText = (TextView)view.findViewById(R.id.title);
        dataText = (CustomEditTextView)view.findViewById(R.id.text_data);
        ImageView nextButton = (ImageView)view.findViewById(R.id.nextButton);
        if (titleText != null)
        {
            titleText.setText(getItemTitle(position));
        }
        // Cleared on every bind, so a recycled view keeps no text from an earlier row.
        dataText.setText("");
        dataText.setVisibility(View.GONE);
        setNextButtonFunction(position, nextButton);
        return view;
    }

    private void setNextButtonFunction(int position, ImageView nextButton)
    {
        // position has no effect here.
        nextButton.setVisibility(View.VISIBLE);
    }

    public void setDataText(String text)
    {
        dataText.setText(text);
    }

    public int getCount()
    {
        return MSCEditProfilePrivacyOptionsAdapter$SettingsResource.values().length;
    }

    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return (long)position;
    }

    /**
     * Ignores position and returns the ChangePrivacy title, the only enum value.
     */
    private CharSequence getItemTitle(int position)
    {
        return getContext().getString(MSCEditProfilePrivacyOptionsAdapter$SettingsResource.ChangePrivacy.getTitleId());
    }

    public static void overrideBackgroundDrawable(View view, int resId)
    {
        if (view != null)
        {
            view.setBackgroundResource(resId);
        }
    }

}
