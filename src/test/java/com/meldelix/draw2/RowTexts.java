/*
 * Test helper that checks each visible text in a row has a size and overlaps no other text.
 * assertApart first lays out a row that has no width yet, then collect walks the view tree depth
 * first, gathering every visible non-blank TextView with its rectangle in the row's coordinates,
 * and every pair of rectangles is tested for intersection.
 */
package com.meldelix.draw2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row's texts as a reader sees them: each one shown with a size of its own, none lying over another. */
public final class RowTexts {

    private RowTexts() {
    }

    /**
     * Fails when a shown text of the row has no size or overlaps another. A row not laid out yet (one the adapter
     * makes) is laid out first at the default screen's width.
     */
    public static void assertApart(View row) {
        // A width of 0 means the row was never laid out; it is measured at exactly the screen
        // width with unbounded height, then placed at its measured size.
        if (row.getWidth() == 0) {
            int width = row.getResources().getDisplayMetrics().widthPixels;
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        }
        List<TextView> texts = new ArrayList<TextView>();
        List<Rect> places = new ArrayList<Rect>();
        collect(row, 0, 0, texts, places);
        assertFalse("the row shows no text", texts.isEmpty());
        for (int i = 0; i < texts.size(); i++) {
            Rect a = places.get(i);
            assertTrue("\"" + texts.get(i).getText() + "\" has no size: " + a, a.width() > 0 && a.height() > 0);
            for (int j = i + 1; j < texts.size(); j++) {
                Rect b = places.get(j);
                // Rect.intersects uses strict comparisons, so texts that only touch at an edge
                // pass: left spans 0 to 10 and 10 to 20 do not count as overlapping.
                assertFalse("\"" + texts.get(i).getText() + "\" " + a + " lies over \"" + texts.get(j).getText() + "\" " + b, Rect.intersects(a, b));
            }
        }
    }

    private static void collect(View v, int x, int y, List<TextView> texts, List<Rect> places) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Offsets add up down the tree: parent position plus the view's left and top plus its
        // translation, which is truncated to an int.
        int left = x + v.getLeft() + (int) v.getTranslationX();
        int top = y + v.getTop() + (int) v.getTranslationY();
        // Texts that are empty or only whitespace are ignored, so blank placeholders can't fail
        // the check.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            texts.add((TextView) v);
            places.add(new Rect(left, top, left + v.getWidth(), top + v.getHeight()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are offset by the parent's scroll: a parent at left 10 scrolled by 4
                // places its children from 6, where they are drawn.
                collect(((ViewGroup) v).getChildAt(i), left - v.getScrollX(), top - v.getScrollY(), texts, places);
            }
        }
    }
}
