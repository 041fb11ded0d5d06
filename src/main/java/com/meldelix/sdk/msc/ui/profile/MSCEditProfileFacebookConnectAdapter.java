/*
 * List adapter that builds each row from a Facebook cell layout. It picks a background drawable
 * from the row's position within the count and sets the connection-state text. getCount always
 * returns 0 and getItem always returns null, and getView reads neither the data source nor any
 * item. The data source is only stored and returned through its accessors.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.sdk.wfn.manager.R;

public class MSCEditProfileFacebookConnectAdapter
    extends BaseAdapter
{
    TextView dataText;
    TextView titleText;
    private MSCEditProfileView$MSCEditProfileViewDataSource mDataSource;
    /**
     * Equals ResourceKey.RESOURCE_NOT_FOUND, which is -1, a value no list position takes.
     */
    public static final int INVALID_POSITION = ResourceKey.RESOURCE_NOT_FOUND;
    private final Context mContext;

    // Value used when no resource id could be found
    public interface ResourceKey
    {
        public static final int RESOURCE_NOT_FOUND = -1;
    }

    /**
     * getView uses the context both for the inflater service and for the string lookup.
     */
    public MSCEditProfileFacebookConnectAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public MSCEditProfileView$MSCEditProfileViewDataSource getDataSource()
    {
        return this.mDataSource;
    }

    public void setDataSource(MSCEditProfileView$MSCEditProfileViewDataSource dataSource)
    {
        this.mDataSource = dataSource;
    }

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so an id stays tied to a row only while rows keep their
        // order.
        return (long) position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        // Check to see if we're using a recycled view. If not, inflate our version.

        if (v == null) 
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.msc_facebook_cell_item, null);
        }
        
        // With count n, a single row (n == 1) gets the only-row drawable, position 0 of several
        // gets the first-row one, position n - 1 gets the last-row one, and any other position
        // gets the middle one. For example, with n = 3, positions 0, 1 and 2 get first, middle and
        // last. With getCount at 0, isOnlyRow is false, so position 0 takes the first-row branch.
        boolean isOnlyRow = (this.getCount() == 1);
        boolean isFirstRow = !isOnlyRow && position == 0;
        boolean isLastRow = !isOnlyRow && position == (this.getCount() - 1);
        
        // Set the various resources
        if (isOnlyRow)
        {
            overrideBackgroundDrawable(v, R.drawable.menupanel_only_row_left);
        }
        else if (isFirstRow)
        {
            overrideBackgroundDrawable(v, R.drawable.menupanel_first_row_right_tab);
        }
        else if (isLastRow)
        {
            overrideBackgroundDrawable(v, R.drawable.menupanel_last_row);
        }
        else
        {
            overrideBackgroundDrawable(v, R.drawable.menupanel_middle_row);
        }
        
        TextView connectedFacebookState = (TextView)v.findViewById(R.id.connected_state);
        // The not-connected string is set for every row, whatever its position.
        connectedFacebookState.setText(getContext().getString(R.string.facebook_not_connected));
        return v;

    }

    /**
     * A null view is skipped, so the method accepts any view without a check by the caller.
     */
    public static void overrideBackgroundDrawable(View v, int resourceId) {
        if(v != null) v.setBackgroundResource(resourceId);
    }

    public void setDataText(String text)
    {
        dataText.setText(text);
    }
}
