/*
 * Image tab for the shop tab indicator: it shows a centered icon, stores a page position, and has
 * its width fixed at 64 dp.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.shop.ShopTabPageIndicator;

public class ShopTabView extends ImageView {
    private int tabPosition;
    final ShopTabPageIndicator indicator;

    /**
     * Static setter that returns the position it stored, so a caller can assign and use it in one
     * expression.
     */
    public static int setTabPosition(ShopTabView v, int tabPosition) {
        v.tabPosition = tabPosition;
        return tabPosition;
    }

    public ShopTabView(ShopTabPageIndicator indicator, Context context) {
        super(context, null, R.attr.vpiTabPageIndicatorStyle);
        this.indicator = indicator;
        this.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int height) {
        // The first pass measures with the default style. The second pass sets the width to
        // exactly 64 dp in pixels and keeps the parent's height spec.
        super.onMeasure(widthMeasureSpec, height);

        int width = UiUtils.dpToPx(getContext(), 64);

        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height);
    }

    public int getTabPosition() {
        return tabPosition;
    }
}
