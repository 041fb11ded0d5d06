/*
 * Draws a static pie-style progress disc: a full circle in the base colour, then a wedge in the
 * progress colour that starts at twelve o'clock. Colours come from the QuestProgressCircle
 * styleable when the view is built with attributes, and otherwise stay white and black.
 */
package com.meldelix.draw2.ui.quests;

import com.meldelix.draw2.googleplay.free.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


public class QuestCellStaticProgressIndicator extends View {

    /**
     * Fraction of the circle to fill, kept between 0 and 1 by the setters.
     */
    protected float percentProgress = 0f;
    protected int baseColor = Color.WHITE;
    protected int progressColor = Color.BLACK;
    protected final Paint progressPaint = new Paint();

    public QuestCellStaticProgressIndicator(Context context) {
        super(context);
    }

    public QuestCellStaticProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public QuestCellStaticProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public void applyAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QuestProgressCircle);
        // Index 0 of the styled attributes is the base colour and index 1 the progress colour;
        // each keeps its current value when the attribute is absent.
        this.baseColor = a.getColor(0, this.baseColor);
        this.progressColor = a.getColor(1, this.progressColor);
        a.recycle();
    }

    public void setPercentProgress(final float percent) {
        // Clamped to the 0 to 1 range, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        this.percentProgress = Math.min(1f, Math.max(0f, percent));
    }

    public void setPercentProgress(final double percent) {
        setPercentProgress((float) percent);
    }

    public int getBaseColor() {
        return baseColor;
    }

    public void setBaseColor(final int color) {
        this.baseColor = color;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(final int color) {
        this.progressColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        // The smaller side sets the radius so the disc fits: a 100x60 view gives radius 30 centred
        // at (50, 30), and integer division drops half pixels.
        final int radius = Math.min(getWidth(), getHeight()) / 2;
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final RectF oval = new RectF(
                centerX - radius, centerY - radius,
                centerX + radius, centerY + radius
        );

        // Draw the base arc
        progressPaint.setColor(baseColor);
        canvas.drawArc(oval, 0, 360f, true, progressPaint);

        // Draw the progress arc
        progressPaint.setColor(progressColor);
        // Canvas angles run clockwise from three o'clock, so 270 starts at the top; 0.25 sweeps 90
        // degrees to three o'clock, and useCenter makes the arc a filled wedge.
        canvas.drawArc(oval, 270f, percentProgress * 360f, true, progressPaint);
    }
}
