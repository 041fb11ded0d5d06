/*
 * Builds the about screen. On create it applies a light theme, inflates the layout and writes a
 * version label, which is a localized build name followed by the installed package's version name.
 * Taps on about cells go to launchUrl. It looks up a URL by the view's tag and either opens it in
 * the in-app web view screen or hands it to the system as a view intent.
 */
package com.meldelix.draw2.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.SMTextView;
import com.meldelix.draw2.ui.cells.UserSettingsCell;
import com.meldelix.draw2.ui.profile.AboutWebviewActivity;

/** Shows the app version and links to the about pages. */
public class AboutActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate and setContentView, or views inflated there
    // would keep the default theme.
    setTheme(R.style.Theme_Something_Light);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_activity);

    updateVersionLabel();
  }

  protected void updateVersionLabel() {
    SMTextView aboutVersion = (SMTextView) findViewById(R.id.about_version);

    try {
      // The prefix is the paid name string on test builds and the free name string otherwise,
      // followed by a space and the versionName the package manager reports for this app.
      String versionString = LanguageManager.getInstance().getStringById(R.string.package_shopproducts,
          SomethingApplication.isTestBuild() ? R.string.key_shopproducts_reward_initial_paid_name
              : R.string.key_shopproducts_reward_initial_free_name)
          + ' '
          + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      aboutVersion.setText(versionString);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  // Launch the target url for the about cell
  public void launchUrl(View view) {
    // Pull the url from the tag of the view
    String targeturl = DependencyManager.getInstance().getAboutUrls().get(view.getTag());
    // The view's tag is the key into the about URL map, so each clickable cell must carry a tag
    // present in that map.
    Log.i("AboutActivity", "targeturl: " + targeturl);

    // If it is a webview, launch the about webview instead
    if (targeturl.contains("webview:")) {
      // Only the "opensource" tag, compared case-insensitively, gets the static-location config
      // string and a slash put before the path. Every other webview entry uses the remainder after
      // the marker as its full URL. substring drops the first eight characters, so the marker is
      // expected at the start of the URL.
      if (view.getTag() instanceof String && "opensource".equalsIgnoreCase((String)view.getTag())) {
        Intent intent = new Intent(this, AboutWebviewActivity.class);
        String channel = getResources().getString(R.string.config_static_location);
        intent.putExtra("url", channel + "/" + targeturl.substring("webview:".length()));
        // In both webview branches the view is cast to UserSettingsCell, and its title text
        // becomes the web view title.
        intent.putExtra("title", ((UserSettingsCell)view).getTitleTextView().getText());
        startActivity(intent);

      } else {
        Intent intent = new Intent(this, AboutWebviewActivity.class);
        intent.putExtra("url", targeturl.substring("webview:".length()));
        intent.putExtra("title", ((UserSettingsCell)view).getTitleTextView().getText());
        startActivity(intent);
      }
      // Otherwise just fire off an "open url" intent
    } else {
      // Any URL without the webview marker is parsed as a Uri and sent as ACTION_VIEW, leaving the
      // choice of handler to the system.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targeturl)));
    }
  }

  @Override
  protected String getScreenTitle() {
    return LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_about);
  }
}
