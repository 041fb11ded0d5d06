/*
 * Null-tolerant emptiness checks for char sequences and text views, plus joining of items into one
 * string. Each item is appended in its string form, so a null item gives "null".
 */
package com.meldelix.sdk.msc.util;

/**
 * String helpers shared by the Msc SDK and its callers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the view is missing or shows no text.
     */
    public static boolean isEmpty(android.widget.TextView view) {
        return view == null || isEmpty(view.getText());
    }

    /**
     * The items' texts with the separator between them; "" when there are none.
     */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The separator goes before every item but the first: joining a, b, c with ", " gives "a,
        // b, c", and a single item comes back alone.
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }

    public static String join(Object[] items, String separator) {
        // items must not be null.
        return join(java.util.Arrays.asList(items), separator);
    }
}
