/*
 * A settings row with a title, details text, chevron and optional icon. The orientation attribute
 * picks a horizontal or vertical layout, and the title text and icon come from the same
 * SettingsCell attributes that ToggleCell reads. The view fields are protected, so a subclass can
 * inflate a different layout and rebind them, and the setters and getters below then work on the
 * new views. The icon and details setters also make their view visible, which undoes the
 * constructor hiding an icon when it has no drawable.
 */
package com.meldelix.draw2.ui.cells;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

public class UserSettingsCell extends RelativeLayout {

    /**
     * Each constant pairs the integer used in the orientation attribute with the layout to
     * inflate.
     */
    public enum Orientation {
        HORIZONTAL(0, R.layout.settings_cell), VERTICAL(1, R.layout.settings_cell_vertical);

        public int mIntValue;
        public int mLayout;

        Orientation(int setting, int layout) {
            mIntValue = setting;
            mLayout = layout;
        }

        static Orientation getDefault() {
            return HORIZONTAL;
        }

        /**
         * Linear search by integer; 1 gives VERTICAL, and any value without a match, such as 5,
         * falls back to HORIZONTAL.
         */
        static Orientation fromIntValue(int orientationInt) {
            Orientation[] values = Orientation.values();
            for (Orientation orientation : values) {
                if (orientationInt == orientation.mIntValue) {
                    return orientation;
                }
            }

            return getDefault();
        }
    }

    protected SMTextView titleView;
    protected ImageView chevronView;
    protected SMTextView detailsView;
    protected ImageView iconView;

    public UserSettingsCell(Context context) {
        this(context, null);
    }

    public UserSettingsCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserSettingsCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Orientation orientation = Orientation.getDefault();
        int iconResId = 0;
        int textResId = 0;
        int textResId2 = 0;

        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsCell);
            // hasValue keeps the default when the orientation attribute is absent; index 8 holds
            // the orientation integer.
            if (typedArray.hasValue(8)) {
                orientation = Orientation.fromIntValue(typedArray.getInteger(8, 0));
            }
            // Same indexes as in ToggleCell: 4 text, 6 secondary text defaulting to -1, 0 icon.
            textResId = typedArray.getResourceId(4, 0);
            textResId2 = typedArray.getResourceId(6, -1);
            iconResId = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        // Both orientation layouts must define the settings_cell ids looked up below.
        inflate(context, orientation.mLayout, this);

        titleView = (SMTextView) findViewById(R.id.settings_cell_title);
        chevronView = (ImageView) findViewById(R.id.settings_cell_chevron);
        detailsView = (SMTextView) findViewById(R.id.settings_cell_details);
        iconView = (ImageView) findViewById(R.id.settings_cell_icon);

        titleView.setLocalizedText(textResId, textResId2);
        iconView.setImageResource(iconResId);
        // A 0 or unresolvable icon id leaves no drawable, so the icon is GONE.
        if (iconView.getDrawable() == null) {
            iconView.setVisibility(View.GONE);
        }
    }

    public SMTextView getTitleTextView() {
        return titleView;
    }

    /**
     * Makes the icon visible even if the constructor hid it for having no drawable.
     */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public SMTextView getDetails() {
        return detailsView;
    }

    /**
     * Forces the details view visible, whatever visibility the layout gave it.
     */
    public void setDetails(String details) {
        detailsView.setText(details);
        detailsView.setVisibility(View.VISIBLE);
    }

    public ImageView getChevron() {
        return chevronView;
    }

    public ImageView getIcon() {
        return iconView;
    }

    /**
     * The drawable form likewise undoes any earlier GONE set by the constructor.
     */
    public void setIcon(Drawable iconDrawable) {
        iconView.setImageDrawable(iconDrawable);
        iconView.setVisibility(View.VISIBLE);
    }
}
