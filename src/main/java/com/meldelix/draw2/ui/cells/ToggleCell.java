/*
 * A settings row with an optional icon, localized text and an on/off control read from the
 * layout's CompoundButton. The constructor reads icon and text resources from the SettingsCell
 * attributes, inflates the row, and then adjusts the control depending on whether it is a Switch
 * or a CheckBox. Callers drive the control only through the listener, state and query methods,
 * which all work on that one CompoundButton.
 */
package com.meldelix.draw2.ui.cells;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

public class ToggleCell extends RelativeLayout {
    
    protected ImageView iconView;
    protected SMTextView textView;
    
    /**
     * Typed as CompoundButton because the layout may supply either a Switch or a CheckBox; the
     * constructor checks the actual type.
     */
    protected CompoundButton checkBox;
    
    public ToggleCell(Context context) {
        this(context, null);
    }

    public ToggleCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Without attributes the icon and both text ids stay 0, so no icon is shown.
        int iconResId = 0;
        
        int textResId = 0;
        int textResId2 = 0;
        
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsCell);
            // Indexes follow R.styleable.SettingsCell: 0 icon, 4 text, 6 secondary text;
            // the secondary text defaults to -1 rather than 0.
            iconResId = a.getResourceId(0, 0);
            
            textResId = a.getResourceId(4, 0);
            textResId2 = a.getResourceId(6, -1);
            
            // Recycled right after the reads, as obtainStyledAttributes requires.
            a.recycle();
        }
        
        inflate(getContext(), R.layout.settings_toggle_cell, this);
        
        textView = (SMTextView)findViewById(R.id.cell_text);
        iconView = (ImageView)findViewById(R.id.cell_icon);

        checkBox = (CompoundButton)findViewById(R.id.cell_checkbox);
        
        // Switch exists from API 14. If either label is longer than 7 characters, both are
        // replaced, e.g. an 8-character translated "on" label leads to "I" and "O". Otherwise a
        // CheckBox in any language other than "en" gets the localized selector drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkBox instanceof Switch) {
        	Switch checkSwitch = (Switch) checkBox;
        	if (checkSwitch.getTextOn().length() > 7 || checkSwitch.getTextOff().length() > 7) {
        		checkSwitch.setTextOn("I");
        		checkSwitch.setTextOff("O");
        	}
        } else if (checkBox instanceof CheckBox
        		&& !LanguageManager.getInstance().getCurrentLanguage().equals("en")) {
            ((CheckBox)checkBox).setButtonDrawable(R.drawable.checkbox_switch_selector_localized);
        }
            
        textView.setLocalizedText(textResId, textResId2);
        iconView.setImageResource(iconResId);
        // A 0 icon id sets no drawable, so the icon becomes GONE and takes no space.
        if (iconView.getDrawable() == null) {
            iconView.setVisibility(View.GONE);
        }
    }
    
    public void setToggleListener(CompoundButton.OnCheckedChangeListener toggleListener) {
        checkBox.setOnCheckedChangeListener(toggleListener);
    }
    
    /**
     * setChecked notifies the listener set through setToggleListener when the state actually
     * changes.
     */
    public void setToggleState(boolean state) {
        checkBox.setChecked(state);
    }

    public boolean isToggled() {
        return checkBox.isChecked();
    }
}
