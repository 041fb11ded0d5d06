/*
 * A fixed-size, centered, transparent WebView that shows a congratulations screen for a rewarded
 * ad. The constructor installs a client that treats any URL containing the dismiss command as a
 * close request for the delegate. It also sizes the view from screen density and scales the HTML
 * so its designed width fits. loadData picks a raw HTML template: the default one when no map is
 * given, otherwise a template whose {% key %} markers are replaced by the map's values.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;

import java.util.Map;
import java.util.regex.Matcher;

/**
 * A WebView subclass that serves as the content for the congratulates window and handles click
 * events.
 */
class IncentivizedCongratsView extends WebAdView {

    public interface Fields {
        /**
         * This is a regex pattern after String.format. For key "amount" it becomes \{% amount %\},
         * which matches the literal text {% amount %}.
         */
        String TEMPLATE_MODIFIER_FORMAT = "\\{%% %s %%\\}";
        String TYPE = "type";
        String VALUE = "value";
    }

    public interface KnownDimensions {
        float W2E_CONGRATS_SCREEN_WIDTH = 400;
        float W2E_CONGRATS_SCREEN_HEIGHT = 320;
        float W2E_CONGRATS_SCREEN_WIDTH_HTML = 500;
        float W2E_CONGRATS_SCREEN_HEIGHT_HTML = 400;
        float W2E_CONGRATS_SCREEN_BORDER = 16;
    }

    public interface COMMANDS {
        String W2E_DISMISS = "zapbridge://w2eCongratsDismiss";
    }

    interface CongratsViewDelegate {
        void onViewDismissed();
    }

    CongratsViewDelegate mDelegate;
    private Context mContext;

    IncentivizedCongratsView(Context context,
            CongratsViewDelegate delegate) {
        super(context);
        mDelegate = delegate;
        mContext = context;

        // Set up the web view client.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                // A substring match, so the dismiss command still triggers when it carries a query
                // string or sits inside a longer URL.
                if (url.contains(COMMANDS.W2E_DISMISS)) {
                    result = true;
                    if (mDelegate != null) {
                        mDelegate.onViewDismissed();
                    }
                } else {
                    // Other URLs fall back to the default WebViewClient behaviour.
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }
        });

        // Determine density-scaled size.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Dimensions scale relative to 240 dpi. For example, at 480 dpi the ratio is 2.0, giving
        // 800 x 640 content and an 832 x 672 view once the 16-pixel borders are added on each
        // side.
        float ratio = dm.densityDpi / 240.0f;
        float fixedWidth = KnownDimensions.W2E_CONGRATS_SCREEN_WIDTH * ratio;
        float fixedHeight = KnownDimensions.W2E_CONGRATS_SCREEN_HEIGHT * ratio;

        // Configure the view.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                (int) (fixedWidth + 2 * KnownDimensions.W2E_CONGRATS_SCREEN_BORDER),
                (int) (fixedHeight + 2 * KnownDimensions.W2E_CONGRATS_SCREEN_BORDER));
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(rllp);
        // Fits the 500-wide HTML plus its borders (532) into the view width, as a percentage. At
        // 480 dpi that is 100 * 832 / 532, which truncates to 156.
        setInitialScale((int) (100 * (fixedWidth + 2 * KnownDimensions.W2E_CONGRATS_SCREEN_BORDER)
                / (2 * KnownDimensions.W2E_CONGRATS_SCREEN_BORDER + KnownDimensions.W2E_CONGRATS_SCREEN_WIDTH_HTML)));
        getSettings().setLoadWithOverviewMode(true);
        setBackgroundColor(Color.TRANSPARENT);

        setScrollingEnabled(false);
    }

    void loadData(Map<String, String> formattedValueMap) {
        String templateString = null;
        if (formattedValueMap == null) {
            templateString = ZMobileAdUtils.readRawTextFile(
                    mContext, AdResource.raw.w2e_congrats_default.id(mContext));
        } else {
            templateString = ZMobileAdUtils.readRawTextFile(
                    mContext, AdResource.raw.w2e_congrats.id(mContext));
            for (Map.Entry<String, String> e : formattedValueMap.entrySet()) {
                String wildcardToFormat = String.format(IncentivizedCongratsView.Fields.TEMPLATE_MODIFIER_FORMAT, e.getKey());
                // quoteReplacement keeps $ and backslashes in the values literal instead of being
                // read as group references.
                templateString = templateString.replaceAll(wildcardToFormat,
                        Matcher.quoteReplacement(e.getValue()));
            }
        }
        // With a null base URL, relative references in the template have no base to resolve
        // against.
        loadHTMLData(null, templateString);
    }
}
