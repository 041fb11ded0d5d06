/*
 * List section header with a white background and one title line. Its layout is inflated into the
 * view itself, so setSectionTitle works as soon as it is constructed.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.googleplay.free.R;

public class SectionHeaderView extends RelativeLayout {
    private TextView titleTextView;
    
    public SectionHeaderView(Context context) {
        super(context);
        initViews();
    }
    
    protected void initViews() {
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutInflater.from(getContext()).inflate(R.layout.list_soft_blue_header, this);
        titleTextView = (TextView)findViewById(R.id.title_text_view);
    }
    
    public void setSectionTitle(String title) {
        titleTextView.setText(title);
    }
}
