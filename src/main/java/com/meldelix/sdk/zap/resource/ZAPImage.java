/*
 * Draws the MRAID close button in code as a bitmap sized from the screen density, with two fill
 * colours that share one drawing routine.
 */
package com.meldelix.sdk.zap.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * Images the MRAID activity draws itself, so the SDK needs no drawable resources of the host app.
 */
public class ZAPImage {

    // The close button is 32dp square.
    private static final int CLOSE_BUTTON_SIZE_DP = 32;

    public static BitmapDrawable getCloseButtonOnDrawable(Context context) {
        return createCloseButton(context, Color.rgb(0x60, 0x60, 0x60));
    }

    public static BitmapDrawable getCloseButtonOffDrawable(Context context) {
        return createCloseButton(context, Color.BLACK);
    }

    /**
     * A filled circle of the given colour with a white cross and rim.
     */
    private static BitmapDrawable createCloseButton(Context context, int color) {
        // Density turns dp into pixels: at density 2.0 the bitmap is 64 by 64, and the cast drops
        // fractions, so 32 × 1.33 = 42.56 gives 42.
        final int size = (int) (CLOSE_BUTTON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float half = size / 2f;

        paint.setColor(color);
        // The fill circle uses the full radius, so it touches all four edges of the bitmap.
        canvas.drawCircle(half, half, half, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width and rim inset are both size / 12, so at 64 px the rim is about 5.3 px wide
        // and its centre line sits 5.3 px inside the edge, which keeps the stroke inside the
        // bitmap.
        paint.setStrokeWidth(size / 12f);
        canvas.drawCircle(half, half, half - size / 12f, paint);
        // Each arm reaches a quarter of the size from the centre, so the cross spans half the
        // button: 32 px of a 64 px bitmap.
        final float arm = size * 0.25f;
        canvas.drawLine(half - arm, half - arm, half + arm, half + arm, paint);
        canvas.drawLine(half - arm, half + arm, half + arm, half - arm, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
