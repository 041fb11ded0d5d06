/*
 * Horizontal header bar for a gallery, inflated from a layout resource that subclasses may
 * replace. It wires grid and list toggle buttons, whose initial selection follows
 * FeedGalleryAdapter.defaultGridMode, to listeners that receive this header and both buttons.
 * Callers configure the search and auxiliary buttons through setters, and attach the adapter the
 * toggles should act on through setAdapterToRefresh.
 */
package com.meldelix.draw2.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meldelix.draw2.FeedGalleryAdapter;
import com.meldelix.draw2.GridToggleClickListener;
import com.meldelix.draw2.ListToggleClickListener;
import com.meldelix.draw2.googleplay.free.R;

public class GalleryWidgetHeader extends LinearLayout {

    // UI element references
    protected ImageButton searchButton;
    protected ImageButton auxiliaryButton;

    /**
     * Called from the constructors through initViews, so an override runs before the subclass's
     * own fields are initialized and must not depend on them.
     */
    protected int getLayoutResourceId() {
        return R.layout.gallery_widget_header;
    }

    // We may want to interact with the adapter (refresh, set grid/list mode, etc)
    public FeedGalleryAdapter adapter = null;

    // Display mode: List/Grid
    public boolean gridMode = true;

    public GalleryWidgetHeader(Context context) {
        super(context);
        initViews();
    }

    public GalleryWidgetHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GalleryWidgetHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), getLayoutResourceId(), this);
        setOrientation(HORIZONTAL);
        // getColor(int) is deprecated from API 23 but still returns the colour resource for the
        // current theme-less lookup.
        setBackgroundColor(getContext().getResources()
                .getColor(R.color.gallery_widget_header_bg));

        ImageButton gridButton = (ImageButton) findViewById(R.id.gallery_header_select_grid_button);
        ImageButton listButton = (ImageButton) findViewById(R.id.gallery_header_select_list_button);
        searchButton = (ImageButton) findViewById(R.id.gallery_header_search_button);
        auxiliaryButton = (ImageButton) findViewById(R.id.gallery_header_auxiliary_button);

        // Exactly one of the two toggles starts selected, both decided by the same default.
        gridButton.setSelected(FeedGalleryAdapter.defaultGridMode());
        listButton.setSelected(!FeedGalleryAdapter.defaultGridMode());

        // Each listener gets both buttons and this header, so a toggle can reach the other button
        // and the stored adapter.
        gridButton.setOnClickListener(new GridToggleClickListener(this, gridButton, listButton));
        listButton.setOnClickListener(new ListToggleClickListener(this, gridButton, listButton));
    }

    public void setSearchButtonVisibility(final int visibility) {
        searchButton.setVisibility(visibility);
    }

    public void setSearchButtonClickListener(OnClickListener listener) {
        searchButton.setOnClickListener(listener);
    }

    /**
     * Sets the image and replaces any previous click listener in one call; setAuxiliaryButtonImage
     * changes only the image.
     */
    public void setAuxiliaryButton(int resId, OnClickListener listener) {
        auxiliaryButton.setImageResource(resId);
        auxiliaryButton.setOnClickListener(listener);
    }

    public void setAuxiliaryButtonImage(int resId) {
        auxiliaryButton.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
     */
    public void setAuxiliaryButtonVisible(int visible) {
        auxiliaryButton.setVisibility(visible);
    }

    public ImageButton getAuxiliaryButton() {
        return auxiliaryButton;
    }

    /**
     * Stores the adapter that the list/grid selector buttons should refresh
     * and re-applies its current grid mode.
     */
    public void setAdapterToRefresh(FeedGalleryAdapter adapter) {
        this.adapter = adapter;
        // A null adapter is still stored, clearing any earlier one; otherwise the adapter's
        // current mode is applied again, not the default.
        if (adapter != null) {
            adapter.setGridMode(adapter.isGridMode());
        }
    }
}
