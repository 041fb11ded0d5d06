/*
 * Presents an image ad inside a WebAdView. loadAd fills a raw HTML template with the image URL, a
 * bridge redirect URL and a vertical position, then loads it. The nested WebViewClient reports
 * only the first page finish or error to the delegate, as loaded or failed. It also intercepts
 * bridge-scheme URLs and turns the redirect command into a click. showAd hands the already built
 * view to the container, so loadAd must run first. destroyAd detaches and destroys the view before
 * the base cleanup.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;
import com.meldelix.sdk.zap.model.LineItem;

class ImageCreativeAdapter extends BaseCreativeAdapter {

  /** Parameterizes markup depending on whether the ad is a banner or interstitial. */
  private final PlacementType mPlacementType;
  
  /** Vertical positions of the creative in the parent ad container. */
  private final String TOP = "top";
  private final String CENTER = "center";

  /** Shown in the container when the ad is presented. */
  private WebAdView mWebView;

  ImageCreativeAdapter(LineItem lineItem, PlacementType placementType, CreativeAdapterDelegate delegate,
          AdReportService reportService, AdConfiguration config) {
      super(lineItem, delegate, reportService, config);
      mPlacementType = placementType;
  }

  @Override
  public AdValidation validateAd() {
      AdValidation result = super.validateAd();
      // The URL check runs only when the base validation passed, so an earlier error message is
      // never overwritten.
      if (result.isValid() && !URLUtil.isValidUrl(mContent.getPayload())) {
          result.errorMessage = "IMAGE payload is not a valid URL";
      }
      return result;
  }

  @Override
  public void loadAd(Activity activity) {
      mWebView = new WebAdView(activity);
      mWebView.setScrollingEnabled(false);
      mWebView.setWebViewClient(new ImageCreativeAdapterWebViewClient(this));
      // The payload base URL becomes the page's base, which lets relative references in the
      // template resolve against it.
      mWebView.loadHTMLData(mContent.getPayloadBaseUrl(), getHTMLData(activity));
  }

  @Override
  public void showAd(AdContainer container) {
      mContainer = container;
      mContainer.showAd(mWebView);
  }

  @Override
  public void destroyAd() {
      if (mWebView != null) {
          // The view is removed from its parent before destroy, so the container never keeps a
          // destroyed WebView attached.
          ViewGroup parent = (ViewGroup) mWebView.getParent();
          if (parent != null) {
              parent.removeView(mWebView);
          }
          mWebView.removeAllViews();
          mWebView.destroy();
          mWebView = null;
      }
      super.destroyAd();
  }

  @Override
  @TargetApi(11)
  public void onAdVisible() {
      // WebView.onResume and onPause exist only from API 11. mWebView is null before loadAd and
      // after destroyAd.
      if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
          mWebView.onResume();
      }
  }

  @Override
  @TargetApi(11)
  public void onAdHidden() {
      if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
          mWebView.onPause();
      }
  }
  
  private String getHTMLData(Context context) {
      // Load template.
      String templateData =
              ZMobileAdUtils.readRawTextFile(context, AdResource.raw.format.id(context));

      // Run variable substitution.
      String vPosition = (mPlacementType == PlacementType.Interstitial) ? CENTER : TOP;
      // Each placeholder is replaced by the value at the same index. The redirect placeholder
      // receives the full bridge URL of the REDIRECT command (scheme + "://redirect"), which the
      // page navigates to when tapped.
      String htmlData = TextUtils.replace(templateData,
              new String[] {"%%IMAGE_URL%%", "%%REDIRECT_URL%%", "%%VERTICAL_POSITION%%"},
              new String[] {mContent.getPayload(),
                      ImageCreativeAdapter.Bridge.Command.REDIRECT.mCommandUrl, vPosition}
              ).toString();
      return htmlData;
  }

  enum PlacementType {
      Banner,
      Interstitial
  }

  static class ImageCreativeAdapterWebViewClient extends WebViewClient {

      final ImageCreativeAdapter creativeAdapter;

      ImageCreativeAdapterWebViewClient(ImageCreativeAdapter creativeAdapter) {
          this.creativeAdapter = creativeAdapter;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
          // Only the first finish reports a load. Any later navigation inside the view is ignored.
          if (creativeAdapter.mFirstLoad) {
              if (creativeAdapter.mDelegate != null) {
                  creativeAdapter.mDelegate.onLoadedAd(creativeAdapter);
              }
          }
          // Cleared after both success and error, so the delegate hears at most one of onLoadedAd
          // or onFailedToLoadAd.
          creativeAdapter.mFirstLoad = false;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          super.onReceivedError(view, errorCode, description, failingUrl);
          if (creativeAdapter.mFirstLoad) {
              if (creativeAdapter.mDelegate != null) {
                  creativeAdapter.mDelegate.onFailedToLoadAd(creativeAdapter, description);
              }
          }
          creativeAdapter.mFirstLoad = false;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
          boolean result = false;
          if (url != null && url.startsWith(ImageCreativeAdapter.Bridge.SCHEME)) {
              // Every bridge-scheme URL is consumed so the WebView never tries to load it, even
              // when the command is unknown.
              result = true;
              // For example, the URL built for "redirect" parses to host "redirect", which matches
              // REDIRECT.
              String command = Uri.parse(url).getHost();
              if (ImageCreativeAdapter.Bridge.Command.REDIRECT.matches(command)) {
                  creativeAdapter.doClick();
              }
          }
          return result;
      }
  }

  /**
   * Shared with the WebViewClient so that it can tell the first page load apart from later ones.
   */
  boolean mFirstLoad = true;

  /** Defines bridge between Java and JavaScript. */
  interface Bridge {
      String SCHEME = "zyngaads";

      enum Command {
          REDIRECT("redirect");
          final String mCommand;
          final String mCommandUrl;
          Command(String command) {
              mCommand = command;
              // Precomputed so the template substitution and the URL matching use the same string.
              mCommandUrl = ImageCreativeAdapter.Bridge.SCHEME + "://" + mCommand;
          }
          boolean matches(String command) {
              return mCommand.equals(command);
          }
      }
  }

  @Override
  public void doExplicitClick() {
      doClick();
  }
}
