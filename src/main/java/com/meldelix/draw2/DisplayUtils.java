/*
 * Converts dp values to pixels with the application's display density, rounding half up: 3 dp at
 * density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

public class DisplayUtils {
	public static float getDensity() {
		return SomethingApplication.getInstance().getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(int dp) {
	    return (int) (dp * DisplayUtils.getDensity() + 0.5);
	}
}
