package com.meldelix.draw2;

import com.meldelix.core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Route {
    private final static String TAG = Route.class.getSimpleName();

    /**
     * pattern is the registered string, method is its second word token, and replacementNames
     * holds its placeholders with the colon kept.
     */
    public String pattern;
    public String method;
    public List<String> replacementNames;

    public static Route parse(String pattern) {
        Route route = null;
        String appName = pattern;

        if (!appName.startsWith("app://")) {
            Log.e(TAG, "mira: Invalid pattern specified: "+appName);
            return null;
        }

        route = new Route();
        route.pattern = appName;
        route.method = extractMethod(appName);

        if ((route.method == null) || route.method.startsWith(":")) {
            Log.e(TAG, "mira: Invalid pattern, no method found: "+appName);
            return null;
        }

        route.replacementNames = extractReplacementNames(appName);
        return route;
    }

    @Override
    public String toString() {
        return pattern+", method="+method+", replacements="+replacementNames;
    }

    public static String extractMethod(String pattern) {
        String method = null;
        Pattern decimalPattern = Pattern.compile("(\\w+)");
        Matcher matcher = decimalPattern.matcher(pattern);
        int i = 0;
        while (matcher.find()) {
            if (i == 1) {
                method = matcher.group();
                return method;
            }
            i++;
        }
        Log.e(TAG, "mira: extractMethodFromPattern fail!: "+pattern);
        return method;
    }

    /**
     * Collects every colon-prefixed word in order, colon included, and returns an empty list
     * rather than null when there are none.
     */
    public static List<String> extractReplacementNames(String pattern) {
        List<String> replacements = new ArrayList<String>();
        Pattern decimalPattern = Pattern.compile("(:\\w+)");
        Matcher m = decimalPattern.matcher(pattern);
        int i = 0;
        while (m.find()) {
            replacements.add(m.group());
            i++;
        }
        if (replacements.isEmpty()) {
            return replacements;
        }
        return replacements;
    }

    public static List<String> extractValues(String pattern) {
        List<String> values = new ArrayList<String>();
        Pattern decimalPattern = Pattern.compile("(\\w+)");
        Matcher m = decimalPattern.matcher(pattern);
        int i = 0;
        while (m.find()) {
            if (i > 1) {
                values.add(m.group());
            }
            i++;
        }
        if (values.isEmpty()) {
            return values;
        }
        return values;
    }

    public static String buildUrl(Map<String, String> params) {
        String url = null;
        String urlMethodName = params.get("u1");
        String urlMethodExtraParam1 = params.get("u2");
        String urlMethodExtraParam2 = params.get("u3");
        String urlMethodExtraParam3 = params.get("u4");
        if (urlMethodName != null) {
            if (urlMethodName.equals("chat") && urlMethodExtraParam1 != null) {
                url = String.format(Locale.ENGLISH, "app://chat/%s", urlMethodExtraParam1);
            }
            else if (urlMethodName.equals("match") && urlMethodExtraParam1 != null && urlMethodExtraParam2 != null) {
                url = String.format(Locale.ENGLISH, "app://match/%s/%s", urlMethodExtraParam1, urlMethodExtraParam2);
            }
            else if (urlMethodName.equals("i") && urlMethodExtraParam1 != null && urlMethodExtraParam2 == null && urlMethodExtraParam3 == null) {
                url = String.format(Locale.ENGLISH, "app://i/%s", urlMethodExtraParam1);
            }
            else if (urlMethodName.equals("i") && urlMethodExtraParam1 != null && urlMethodExtraParam2 != null && urlMethodExtraParam3 != null) {
                url = String.format(Locale.ENGLISH, "app://i/%s/%s/%s", urlMethodExtraParam1, urlMethodExtraParam2, urlMethodExtraParam3);
            }
            else if (urlMethodName.equals("p") && urlMethodExtraParam1 != null) {
                url = String.format(Locale.ENGLISH, "app://p/%s", urlMethodExtraParam1);
            }
            else if (urlMethodName.equals("home")) {
                url = "app://home";
            }
            else if (urlMethodName.equals("matchlist")) {
                url = "app://matchlist";
            }
        }
        return url;
    }
}
