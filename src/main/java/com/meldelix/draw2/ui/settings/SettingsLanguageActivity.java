/*
 * Builds one checkable row per supported language code, titles each row in its own language, and
 * keeps the rows and codes in two parallel lists. selectedLocale starts as the current language,
 * and uncheckOthers checks only the row whose code equals it. Tapping a row checks it at once and
 * opens a confirm dialog; its done, cancel and back-out outcomes go to separate listener classes
 * that receive this activity and the code or row. isOnGameLocaleOf lets outside code read whether
 * the intent carries EXTRA_GAME_LOCALE as true.
 */
package com.meldelix.draw2.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.CheckableUserSettingsCell;
import com.meldelix.draw2.LanguageCancelListener;
import com.meldelix.draw2.LanguageConfirmListener;
import com.meldelix.draw2.LanguageDismissListener;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.SettingsStore;
import com.meldelix.draw2.googleplay.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the app's languages; choosing one asks for confirmation, then switches the app (or, when
 * the game opened this screen for its word list, hands the language back to the game).
 */
public class SettingsLanguageActivity extends BaseActivity implements View.OnClickListener {
    /** Set by the game when it asks for the language of its words. */
    public static final String EXTRA_GAME_LOCALE = "gameLocale";

    /**
     * Public and non-final, so code outside the class can change it; uncheckOthers reads it.
     */
    public String selectedLocale;
    public final SettingsStore preferences = SettingsStore.getInstance();
    public final LanguageManager localizer = LanguageManager.getInstance();
    /**
     * cells and languages are filled together in onCreate, so index i of one matches index i of
     * the other, which uncheckOthers relies on.
     */
    private final List<CheckableUserSettingsCell> cells = new ArrayList<CheckableUserSettingsCell>();
    private final List<String> languages = new ArrayList<String>();

    public static boolean isOnGameLocaleOf(SettingsLanguageActivity activity) {
        // A missing extra counts as false.
        return activity.getIntent().getBooleanExtra(EXTRA_GAME_LOCALE, false);
    }

    /**
     * Only the chosen language keeps its check mark.
     */
    public static void uncheckOthers(SettingsLanguageActivity activity) {
        for (int i = 0; i < activity.cells.size(); i++) {
            // If selectedLocale is null, equals is false for every row, so no row ends up checked.
            activity.cells.get(i).setChecked(activity.languages.get(i).equals(activity.selectedLocale));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_language_activity);
        selectedLocale = localizer.getCurrentLanguage();
        LinearLayout list = (LinearLayout) findViewById(R.id.settings_language_list);
        for (String language : localizer.getSupportedLanguages()) {
            CheckableUserSettingsCell cell = new CheckableUserSettingsCell(this);
            // Built from the bare language code; getDisplayLanguage(locale) names the language in
            // itself, so the code 'de' shows 'Deutsch'.
            Locale locale = new Locale(language);
            cell.setTitle(locale.getDisplayLanguage(locale));
            // The tag carries the code to onClick, which hands it to the confirm listener.
            cell.setTag(language);
            cell.setOnClickListener(this);
            list.addView(cell);
            cells.add(cell);
            languages.add(language);
        }
        uncheckOthers(this);
    }

    @Override
    public void onClick(View view) {
        CheckableUserSettingsCell cell = (CheckableUserSettingsCell) view;
        // Checked before the dialog opens so the tap shows at once; the previously selected row
        // stays checked too, since nothing here unchecks it.
        cell.setChecked(true);
        // The dialog message is the tapped row's title.
        new AlertDialog.Builder(this)
                .setMessage(cell.getTitleTextView().getText())
                .setPositiveButton(localizer.getStringById(R.string.package_app, R.string.key_app_done), new LanguageConfirmListener(this, (String) view.getTag()))
                .setNegativeButton(localizer.getStringById(R.string.package_app, R.string.key_app_cancel), new LanguageDismissListener(this, cell))
                .setOnCancelListener(new LanguageCancelListener(this, cell))
                .show();
    }

    @Override
    protected String getScreenTitle() {
        return localizer.getStringById(R.string.package_account, R.string.key_account_language);
    }
}
