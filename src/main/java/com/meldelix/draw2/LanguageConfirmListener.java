/*
 * Confirm handler for the language dialog. When the screen serves a game, it returns the chosen
 * locale to the caller as a small JSON string and closes. Otherwise it applies the locale: it
 * saves it, reloads strings, updates the cached user, logs, and restarts the main screen through
 * the setup callback. Other language cells are unchecked in both cases.
 */
package com.meldelix.draw2;

import android.content.DialogInterface;
import android.content.Intent;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.settings.SettingsLanguageActivity;

import java.util.HashMap;
import java.util.Map;

public class LanguageConfirmListener implements DialogInterface.OnClickListener {
    final SettingsLanguageActivity activity;
    final String locale;

    public LanguageConfirmListener(SettingsLanguageActivity settingsLanguageActivity, String s) {
        activity = settingsLanguageActivity;
        locale = s;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        if (SettingsLanguageActivity.isOnGameLocaleOf(activity)) {
            // For locale "fr" this builds { "locale": "fr" }; the locale text is inserted as is.
            final String data = "{ \"locale\": \"" + locale + "\" }";
            // The caller receives result code 1 with the JSON under the gameActivityCallbackData
            // extra.
            activity.setResult(1, new Intent().putExtra("gameActivityCallbackData", data));
            activity.finish();
        }
        else {
            // selectedLocale is set first, and every later step in this branch reads it from the
            // activity.
            activity.selectedLocale = locale;
            activity.setProgressMessage((String) null);
            activity.preferences.setString(R.string.settings_key_language, activity.selectedLocale);
            activity.localizer.loadLanguage();
            final SMUserCacheModel instance = SomethingApplication.getDataManager().getUserCacheModel();
            instance.getCurrentUser().setGameLocale(activity.selectedLocale);
            final Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("gameLocale", activity.selectedLocale);
            // The in-memory user and the cache map update carry the same gameLocale value.
            instance.updateCurrentUserWithMapData(hashMap);
            AnalyticsTracker.getInstance().logFlowSimple("settings", "language", activity.selectedLocale, "");
            AnalyticsTracker.getInstance().logLanguage2(activity.selectedLocale);
            // RestartMainRunnable is handed to processSetupAsync as its runnable, so the restart
            // is tied to the setup call.
            DependencyManager.getInstance().processSetupAsync(new RestartMainRunnable(this));
        }
        SettingsLanguageActivity.uncheckOthers(activity);
    }
}
