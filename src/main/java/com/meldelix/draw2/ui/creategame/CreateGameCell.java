/*
 * Compound view for one create-game option: it inflates a title, description, icon and badge into
 * itself and fills them from XML attributes when built from a layout. Title and description each
 * take a pair of localization ids, and the badge shows a positive count or stays hidden.
 */
package com.meldelix.draw2.ui.creategame;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

public class CreateGameCell extends RelativeLayout {
    
    private SMTextView titleView;
    private SMTextView descriptionView;
    private ImageView iconView;
    private SMTextView badgeView;

    public CreateGameCell(Context context) {
        super(context);
        init(null);
    }

    public CreateGameCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CreateGameCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    /**
     * Views must be looked up before the attributes are applied, since the setters write straight
     * into them; the badge stays hidden until a positive count is set.
     */
    protected void init(AttributeSet attributeSet) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.create_game_cell, this);
        
        titleView = (SMTextView) findViewById(R.id.title_text_view);
        descriptionView = (SMTextView) findViewById(R.id.description_text_view);
        iconView = (ImageView) findViewById(R.id.icon_image);
        badgeView = (SMTextView) findViewById(R.id.icon_badge);
        badgeView.setVisibility(View.GONE);

        applyAttributes(attributeSet);
    }
    
    public void setTitleStyle(int styleID, int attribute) {
        // A zero in either id skips the update and keeps the current text, which is how unset XML
        // attributes are ignored.
        if (styleID != 0 && attribute != 0) {
            titleView.setLocalizedText(styleID, attribute);
        }
    }
    
    public void setDescriptionStyle(int styleID, int attribute) {
        if (styleID != 0 && attribute != 0) {
            descriptionView.setLocalizedText(styleID, attribute);
        }
    }
    
    private void applyAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            // A default style attribute and resource of zero mean that values come only from the
            // XML tag and the theme.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.CreateGameCell, 0, 0);
            try {
                
                // Indices 0 to 4 follow the order of R.styleable.CreateGameCell: title
                // style, title attribute, description style, description attribute, icon.
                int titleStyle = typedArray.getResourceId(0, 0);
                int titleAttr = typedArray.getResourceId(1, 0);
                setTitleStyle(titleStyle, titleAttr);
                
                int descriptionStyle = typedArray.getResourceId(2, 0);
                int descriptionAttr = typedArray.getResourceId(3, 0);
                setDescriptionStyle(descriptionStyle, descriptionAttr);
                
                // A missing icon reads as -1 and fails the positive check, so the layout's own
                // image stays.
                int icon = typedArray.getResourceId(4, -1);
                if (icon > 0) {
                    iconView.setImageDrawable(getContext().getResources().getDrawable(icon));
                }
            }
            finally {
                // Recycling in finally releases the typed array even if a lookup throws.
                typedArray.recycle();
            }
        }
    }
    
    public void setBadgeCount(int count) {
        if(count > 0) {
            // A count of 3 becomes "3" formatted with the app's chosen locale, so the digits
            // follow that language; zero or negative counts hide the badge.
            badgeView.setText(String.format(LanguageManager.getInstance().getLocale(), "%d", count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
