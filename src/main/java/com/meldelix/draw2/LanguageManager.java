/*
 * Picks the app's display language and fetches localized string resources whose names are built
 * from a key and a language code. One shared instance reads the saved language setting when it is
 * built, and loadLanguage can be called again to re-read it. Lookups turn the name
 * "key_<key>_<language>" into a resource id and return an empty string when no such resource
 * exists. They can also substitute "{name}" placeholders and add singular or plural suffixes.
 * findAvailableLanguage separately chooses a language code that has a file on disk.
 */
package com.meldelix.draw2;

import android.content.Context;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageManager {
    private static final String TAG = LanguageManager.class.getSimpleName();
    /**
     * Built on the first getInstance call with the application context, then shared.
     */
    private static LanguageManager instance = null;

    private final Context context;
    private String language;
    private SettingsStore settings = SettingsStore.getInstance();

    protected LanguageManager(Context context) {
        this.context = context;
        loadLanguage();
    }

    /**
     * Example: with nothing saved and device language "ja", "ja" is unsupported, so "en" is
     * stored. With device language "de", "de" is used and nothing is written.
     */
    public void loadLanguage() {
        // Use the language chosen in the settings, else the device's, falling back to English when
        // it is not supported.
        language = settings.getString(R.string.settings_key_language, getDeviceLanguage());

        // An unsupported language is replaced by "en" and saved; a supported device language is
        // used but never saved.
        if (!isSupportedLanguage(language)) {
            language = "en";
            settings.setString(R.string.settings_key_language, language);
        }
    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            // Checking again inside the lock stops two threads that both saw null from each
            // building an instance.
            synchronized(TAG) {
                if (instance == null) {
                    instance = new LanguageManager(SomethingApplication.getAppContext());
                }
            }
        }

        return instance;
    }

    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLanguage2() {
        return language;
    }

    public String getCurrentLanguage() {
        return language;
    }

    public Locale getLocale() {
        return new Locale(language);
    }

    /**
     * Builds a new list on every call, so callers can change the returned list without affecting
     * later calls.
     */
    public ArrayList<String> getSupportedLanguages() {
        return new ArrayList<String>(Arrays.asList("en", "de", "fr", "es", "pt", "sv"));
    }

    public boolean isSupportedLanguage(String candidate) {
        return getSupportedLanguages().contains(candidate);
    }

    /**
     * Example: key "Welcome" with language "DE" looks up "key_welcome_de". The whole name is
     * lowercased, so case in keys and codes does not matter.
     */
    public int getStringResourceId(String keyId, String languageId) {
        return getResourceIdByName(
                ("key_" + keyId + "_" + languageId).toLowerCase()
                );
    }

    /**
     * getIdentifier returns 0 when no string resource has this name, and the callers turn that
     * into an empty string.
     */
    public int getResourceIdByName(String resourceName) {
        return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
    }

    public String getStringById(int dummy, int stringId) {
        return stringId <= 0 ? ""
                : SomethingApplication.getAppContext().getString(stringId);
    }

    public String getLocalizedString(String keyId, String languageId) {
        int stringId = getStringResourceId(keyId, languageId);
        return stringId <= 0 ? "" : SomethingApplication.getAppContext().getString(stringId);
    }

    public String getFormattedStringById(int dummy, int stringId, Map<String, Object> placeholderValues) {
        return stringId <= 0 ? ""
                : replacePlaceholders(SomethingApplication.getAppContext().getString(stringId), placeholderValues);
    }

    public String getFormattedString(String keyId, String languageId, Map<String, Object> placeholderValues) {
        int stringId = getStringResourceId(keyId, languageId);
        return getFormattedStringById(0, stringId, placeholderValues);
    }

    public String getPluralString(String keyId, String languageId, Integer count, Set<String> tags) {
        return resolvePlural(keyId, languageId, count, tags);
    }

    public String toLanguageKey(String text, boolean convertSpace) {
        return text;
    }

    /**
     * Replaces every literal "{key}" with the entry's value for String and Number values. Entries
     * holding any other value, including null, leave their placeholder in the text. Example: "{n}
     * of {total}" with n=3 and total="10" becomes "3 of 10".
     */
    private String replacePlaceholders(String format, Map<String, Object> placeholderValues) {
        if (format == null) {
            return format;
        }

        String message = format;

        if (placeholderValues != null) {
            for (Map.Entry<String, Object> entry : placeholderValues.entrySet()) {
                if (entry.getValue() instanceof String) {
                    String value = (String) entry.getValue();
                    message = message.replace("{" + entry.getKey() + "}", value);
                } else if (entry.getValue() instanceof Number) {
                    message = message.replace("{" + entry.getKey() + "}",
                            entry.getValue().toString());
                }
            }
        }

        return message;
    }

    /**
     * Tags take priority over count. "plural" beats "singular" when both are present, and tags
     * holding neither add no suffix even when count is set. Without tags, count 1 adds "_singular"
     * and any other count, such as 0 or 2, adds "_plural". With no tags and no count, the base key
     * is used. Example: key "item", "en", count 2 looks up "key_item_en_plural".
     */
    private String resolvePlural(String keyId, String languageId, Integer count, Set<String> tags) {
        if (tags != null && tags.size() > 0) {
            if (tags.contains("plural")) {
                languageId += "_plural";
            } else if (tags.contains("singular")) {
                languageId += "_singular";
            }
        } else if (count != null) {
            languageId += (count == 1 ? "_singular" : "_plural");
        }

        int stringId = getStringResourceId(keyId, languageId);

        return stringId <= 0 ? "" : SomethingApplication.getAppContext().getString(stringId);
    }

    /**
     * Checks baseLocation plus fileNameFormat filled with each candidate code, and returns the
     * first candidate whose file exists. The candidates are the code as given, its lowercase form,
     * the part before the first "_", and then "nb" for "no" or "nn". If none exists it returns
     * "en" without checking its file. fileNameFormat needs one %s. Example: "pt_BR" tries pt_BR,
     * pt_br, then pt.
     */
    public String findAvailableLanguage(String languageCode, String baseLocation,
            String fileNameFormat) {
        String result = languageCode;

        File localeFile = new File(baseLocation + String.format(Locale.ENGLISH, fileNameFormat, result));

        if (!localeFile.exists()) {
            // Try with lowercase country code.
            result = result.toLowerCase();
            localeFile = new File(baseLocation + String.format(Locale.ENGLISH, fileNameFormat, result));

            if (!localeFile.exists()) {
                // Try with language code only.
                final String languageCodeNoCountry = result.split("_")[0];
                localeFile = new File(baseLocation + String.format(Locale.ENGLISH,
                        fileNameFormat,
                        languageCodeNoCountry));

                if (localeFile.exists()) {
                    result = languageCodeNoCountry;
                } else {
                    // If there are alternate language codes, try them.
                    final Map<String, String> languageAlternatives = new HashMap<String, String>();
                    languageAlternatives.put("no", "nb");
                    languageAlternatives.put("nn", "nb");
                    final String result2 = languageAlternatives.get(languageCodeNoCountry);

                    if (result2 != null) {
                        localeFile = new File(baseLocation + String.format(Locale.ENGLISH,
                                fileNameFormat,
                                result2));

                        if (localeFile.exists()) {
                            result = result2;
                        } else {
                            // Use English as fallback.
                            result = "en";
                        }
                    } else {
                        // Use English as fallback.
                        result = "en";
                    }
                }
            }
        }

        return result;
    }
}
