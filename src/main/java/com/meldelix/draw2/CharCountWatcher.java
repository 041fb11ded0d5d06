/*
 * Text watcher that keeps the tweet dialog's character counter in step with its text box by
 * rewriting the counter after every edit; the two earlier callbacks do nothing.
 */
package com.meldelix.draw2;

import android.text.Editable;
import android.text.TextWatcher;

import com.meldelix.draw2.activity.PostToTwitterDialogActivity;

public class CharCountWatcher implements TextWatcher
{
    final PostToTwitterDialogActivity activity;
    
    public CharCountWatcher(PostToTwitterDialogActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Formats with the app's locale, so a 23-character text shows "23/140"; the 140 is fixed
        // text, and longer texts simply show a larger first number.
        PostToTwitterDialogActivity.getCharCount(activity).setText(String.format(LanguageManager.getInstance().getLocale(), "%s/140", s.length()));
    }
}
