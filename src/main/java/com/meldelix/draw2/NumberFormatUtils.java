/*
 * Shortens numbers for display as thousands, millions or billions with one decimal, formatted in
 * the locale from LanguageManager.
 */
package com.meldelix.draw2;

public class NumberFormatUtils {

    private static final String TAG = NumberFormatUtils.class.getSimpleName();

    public static String formatCompact( final double value ) {

        return formatCompact(value, false, false);
    }

    public static String formatCompact( final double value, final boolean upperCase, final boolean addSpace ) {

        String string;
        double newValue;
        String abbreviation;

        // Thresholds are strict, so exactly 1000 falls through to the plain branch, while 1500
        // gives "1.5k", or "1.5 K" with upperCase and addSpace.
        if ( value > 1000000000 ) {
            newValue = value / 1000000000;
            abbreviation = "b";
        }
        else if ( value > 1000000 ) {
            newValue = value / 1000000;
            abbreviation = "m";
        }
        else if ( value > 1000 ) {
            newValue = value / 1000;
            abbreviation = "k";
        }
        else {
            // Negative values and values up to 1000 land here and are printed rounded with no
            // decimals, so -5000 gives "-5000".
            return String.format(LanguageManager.getInstance().getLocale(), "%.0f", value);
        }

        if ( upperCase ) {
            abbreviation = abbreviation.toUpperCase();
        }

        string = String.format(LanguageManager.getInstance().getLocale(),
                "%.1f%s%s", newValue, addSpace ? " " : "", abbreviation);

        return string;
    }
}
