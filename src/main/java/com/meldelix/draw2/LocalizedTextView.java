/*
 * Text view base that takes its text from the language manager by package and key ids, optionally
 * filling in named replacements.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Map;

public abstract class LocalizedTextView extends TextView {

  /**
   * Stored by the setters below; setLocalizedText takes its ids as arguments and does not read
   * these fields.
   */
  protected int localePackage;
  protected int localeKey;

  public LocalizedTextView(Context context) {
    super(context);
  }

  public LocalizedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LocalizedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setLocalizedText(int packageId, int keyId) {
    setLocalizedText(packageId, keyId, null);
  }

  public void setLocalizedText(int packageId, int keyId, Map<String, Object> replacements) {
    String value = null;
    // Ids of zero or below leave the current text unchanged. A valid pair always sets the text,
    // even when the lookup returns null.
    if (packageId > 0 && keyId > 0) {
      if (replacements != null) {
        value = LanguageManager.getInstance().getFormattedStringById(packageId, keyId, replacements);
      } else {
        value = LanguageManager.getInstance().getStringById(packageId, keyId);
      }

      this.setText(value);
    }
  }

  public void setLocalePackage(int localePackage) {
    this.localePackage = localePackage;
  }

  public void setLocaleKey(int localeKey) {
    this.localeKey = localeKey;
  }

}
