/*
 * Row view that inflates a container and fills it with the requested number of swatch square
 * views. The views are kept in a list for callers to bind.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.shop.ShopSwatchSquareView;

import java.util.ArrayList;
import java.util.List;

public class ShopSwatchRow extends FrameLayout {
    protected final int swatchCount;
    protected LinearLayout swatchContainer;
    protected final List<ShopSwatchSquareView> swatches;

    public ShopSwatchRow(Context context, int swatches) {
        super(context);
        swatchCount = swatches;
        // The list is created before initViews, which adds to it. A count of 0 gives an empty row.
        this.swatches = new ArrayList<ShopSwatchSquareView>(swatches);
        initViews(context);
    }

    protected void initViews(Context context) {
        inflate(context, R.layout.shop_individual_swatches_row, this);
        swatchContainer = ((LinearLayout) findViewById(R.id.swatch_container));
        // The weight sum equals the swatch count.
        swatchContainer.setWeightSum(swatchCount);
        for (int i = 0; i < swatchCount; i++) {
            ShopSwatchSquareView view = new ShopSwatchSquareView(context);
            swatchContainer.addView(view);
            swatches.add(view);
        }
    }

    public List<ShopSwatchSquareView> getSwatchSquares() {
        // Returns the field's own list, in the order the views were added to the container.
        return swatches;
    }
}
