/*
 * Page indicator for the tour pager that keeps the underline indicator's page tracking but draws
 * its own background strip and a nine-patch thumb that slides with the pager. The state it draws
 * from is kept in private fields of the base class; the PageIndicatorHost getters read those
 * fields by reflection on every call. Each constructor loads the bitmap and drawable.
 */
package com.meldelix.draw2.ui.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.meldelix.draw2.PageIndicatorHost;
import com.meldelix.draw2.googleplay.free.R;

public class WhatsNewPageIndicator extends UnderlinePageIndicator implements PageIndicatorHost {

    protected NinePatchDrawable indicatorDrawable;
    protected Bitmap backgroundBitmap;
    private Rect paddingRect;

    public WhatsNewPageIndicator(Context context) {
        super(context);

        initResources();
    }

    public WhatsNewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public WhatsNewPageIndicator(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }


    protected void initResources() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.whatsnew_pagescroll_bg);
        indicatorDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.whatsnew_pagescroll_indicator_9p);
        paddingRect = new Rect();
        // The nine-patch padding is added outside the thumb's span, so its content area covers
        // exactly one page width.
        indicatorDrawable.getPadding(paddingRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // let the base class draw with its selection paint fully transparent
        int alpha = getPaint().getAlpha();
        getPaint().setAlpha(0);
        super.onDraw(canvas);
        // The original alpha is restored so the thumb's alpha below still follows the base paint.
        getPaint().setAlpha(alpha);

        ViewPager viewPager = getViewPager();
        if(viewPager != null) {
            final int count = viewPager.getAdapter().getCount();
            if(count == 0) return;

            // When the adapter has shrunk below the current page, the indicator moves to the last
            // page and draws no background or thumb in this frame.
            if(getCurrentPage() >= count) {
                this.setCurrentItem(count-1);
            } else {
                int padLeft = this.paddingRect.left;
                int padRight =  this.paddingRect.right;
                int padTop =  this.paddingRect.top;
                int left = 0;
                int top = padTop;
                Rect bgRect = new Rect(left, top, left + getWidth(), top + backgroundBitmap.getHeight());
                canvas.drawBitmap(backgroundBitmap, null, bgRect, null);

                // Example: width 300 with 3 pages gives 100 px per page. On page 1 with offset
                // 0.5, position is 150, and the thumb spans 150-padLeft to 250+padRight.
                float pageScale = (getWidth()/(1.0f*count));

                int position = (int)(pageScale*(getCurrentPage() + getPositionOffset()));
                int vstart = 0;
                // The thumb starts at the top edge, while the background strip starts padTop
                // lower.
                int vend = vstart + indicatorDrawable.getIntrinsicHeight();
                Rect drawRect = new Rect(position - padLeft, vstart, (int)(position + pageScale) + padRight, vend);

                indicatorDrawable.setBounds(drawRect);
                indicatorDrawable.draw(canvas);
                // The alpha is set after drawing, so it takes effect on the next frame.
                indicatorDrawable.setAlpha(getPaint().getAlpha());
            }
        }
    }

    /**
     * The base indicator keeps its state to itself; it is read from its fields.
     */
    private Object baseField(String name) {
        // A missing or unreadable field is rethrown as IllegalStateException naming the field.
        try {
            Field field = UnderlinePageIndicator.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception e) {
            throw new IllegalStateException("UnderlinePageIndicator has no field " + name, e);
        }
    }

    @Override
    public Paint getPaint() {
        return (Paint) baseField("mPaint");
    }

    @Override
    public ViewPager getViewPager() {
        return (ViewPager) baseField("mViewPager");
    }

    @Override
    public int getCurrentPage() {
        return (Integer) baseField("mCurrentPage");
    }

    @Override
    public float getPositionOffset() {
        return (Float) baseField("mPositionOffset");
    }
}
