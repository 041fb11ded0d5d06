/*
 * Shows a web offerwall: a header with a Done button sits above a container holding the main
 * WebView and, after an http link is followed, a second WebView stacked on top. The constructor
 * builds the layout, then loads a dispatch URL that getUrl assembles from the constructor
 * arguments and from device values supplied by Utils. The main WebView's client decides for each
 * link whether to load it in place, open it in the stacked offer WebView, or hand it to another
 * app through an ACTION_VIEW intent. Done removes the offer WebView if there is one and otherwise
 * asks the delegate to close. The delegate also hears once when the first page finishes.
 */
package com.obrorio.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ObroRioOfferwallView extends RelativeLayout {
	private final static String TAG = "Obrorio." + ObroRioOfferwallView.class.getSimpleName();

	private String mSdkVer;
	private String mVic;
	private String mSid;

	private Context mContext;

	/**
	 * May be null; every delegate call is guarded.
	 */
	ObroRioOfferwallViewDelegate mDelegate;

    private WebView offerwallContainer;
	/**
	 * Non-null only while an offer page is stacked over the offerwall; the Done button and the
	 * back handler test it.
	 */
	WebView offerContainer;
	/**
	 * A single bar shared by both WebViews. It is moved into the header when a page starts and
	 * removed when it finishes.
	 */
	ProgressBar progressBar;
	private RelativeLayout containers;
	RelativeLayout header;

	/**
	 * Cleared after the first onPageFinished, so onLoaded fires only once even though later pages
	 * in the main WebView also finish.
	 */
	boolean mFirstLoad = true;

	private Button doneButton;

	/**
	 * Creates a new instance of {@link ObroRioOfferwallView} and starts
	 * loading the offerwall.
	 * 
	 * @param sdkVer
	 *            SDK version
	 * @param vic
	 *            Offerwall ID, appended to the dispatch URL path
	 * @param sid
	 *            Value sent as the "sid" parameter
	 * @param gameId
	 *            Value sent as the "game_id" parameter
	 * @param context
	 * 
	 * @param delegate
	 *            receives load and close notifications
	 */

	public ObroRioOfferwallView(String sdkVer, String vic, String sid, String gameId,
			final Context context, ObroRioOfferwallViewDelegate delegate) {
		super(context);

		final ObroRioOfferwallView obrorioOfferwallView = this;
		mContext = context;
		mSdkVer = sdkVer;
		mVic = vic;
		mSid = sid;
		mDelegate = delegate;

		// add views for ObroRioOfferwallView
		View container = this.createLayout(context);
		// createLayout must run before loadUrl below, because it is what assigns
		// offerwallContainer.
		obrorioOfferwallView.addView(container);
        // The game id is added as the last query parameter of the dispatch URL.
        Map<String, String> addParams = Collections.singletonMap("game_id", gameId);
		offerwallContainer.loadUrl(getUrl(addParams));
	}

	/**
	 * Builds a vertical stack of header and containers, and assigns the header, progressBar,
	 * containers, offerwallContainer and doneButton fields that the WebView callbacks use later.
	 */
	protected View createLayout(final Context context) {
		Log.d(TAG, "createLayout");

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);

		// header view
		header = new RelativeLayout(context);
		header.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		header.setPadding(3, 3, 3, 3);
		header.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout doneButtonContainer = new RelativeLayout(context);

		header.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		header.setPadding(3, 3, 3, 3);
		header.setGravity(Gravity.LEFT);

		doneButton = createDoneButton(context);
		doneButtonContainer.addView(doneButton);

		header.addView(doneButtonContainer);

		// progress bar
		progressBar = new ProgressBar(context);
		// Not added here; the page-start callbacks insert it into the header when needed.
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		layout.addView(header);

		// container
		containers = new RelativeLayout(context);
		containers.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		offerwallContainer = createOfferwallContainer(context);
		offerwallContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		containers.addView(offerwallContainer);

		layout.addView(containers);
		return layout;
	}

	private Button createDoneButton(Context context) {
		doneButton = new Button(context);
		doneButton.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		doneButton.setText("Done");

		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done closes the stacked offer page first, and only a second press with no offer
				// page open closes the offerwall.
				if (offerContainer != null)
				{
					unloadOfferContainer();
				} else
				{
					closeOfferwall();
				}
			}
		});

		return doneButton;
	}

	private WebView createOfferwallContainer(final Context context) {
		final WebView container = createWebView(context);

		container.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// getUrl always adds tp_base_page=1, so links back to the dispatch page stay in
				// the main WebView, while other http or https links open in the stacked offer
				// WebView.
				if (url.contains("tp_base_page=1"))
				{
					view.loadUrl(url);
				}
				else if (url.startsWith("http"))
				{
					loadOfferContainer(context, url);
				} else
				{

					String uri = null;
					if (url.startsWith("tpbow"))
					{
						uri = url.substring(5);
					} else
					{
						uri = url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uri));
					try {
						// When no installed app can open the link, the exception is swallowed and
						// the tap does nothing.
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no installed app handles this url
					}
				}

				// Returning true for every URL stops the WebView from loading on its own, which is
				// why the first branch calls loadUrl explicitly.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A View can have only one parent and addView throws if it already has one, so the
				// bar is detached first. It may still sit in the header from another page load.
				if (progressBar.getParent() != null)
					((ViewGroup) progressBar.getParent())
							.removeView(progressBar);

				header.addView(progressBar);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				header.removeView(progressBar);

				if (mFirstLoad && mDelegate != null)
					mDelegate.onLoaded();

				mFirstLoad = false;

				super.onPageFinished(view, url);
			}
		});

		container.setWebChromeClient(new WebChromeClient());
		
		container.setOnKeyListener(new OnKeyListener() {
			@Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Back only steps through the main WebView's history. With no history it returns
		        // false, so the event is not consumed.
		        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		            if (container.canGoBack()) {
		            	container.goBack();
		                return true;
		            }
		        }
		        return false;
		    }
		});
		return container;
	}

	/**
	 * Every call creates a fresh WebView and adds it last to containers, where it is drawn above
	 * the offerwall.
	 */
	protected void loadOfferContainer(final Context context, String url) {
		offerContainer = createWebView(context);

		offerContainer.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Inside an offer page every http or https link stays in the same WebView; other
				// schemes go to an external app as in the main WebView.
				if (url.startsWith("http"))
				{
					view.loadUrl(url);
				} else
				{
					String uri = null;
					if (url.startsWith("tpbow"))
					{
						uri = url.substring(5);
					} else
					{
						uri = url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uri));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no installed app handles this url
					}
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressBar.getParent() != null)
					((ViewGroup) progressBar.getParent())
							.removeView(progressBar);

				header.addView(progressBar);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				header.removeView(progressBar);

				super.onPageFinished(view, url);
			}
		});

		offerContainer.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back always consumes the event: it goes back in history, and when none is left
				// it closes the offer page and shows the offerwall again.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (offerContainer.canGoBack())
					{
						offerContainer.goBack();
					} else
					{
						unloadOfferContainer();
					}
					handled = true;
				}

				return handled;
			}
		});

		containers.addView(offerContainer);

		// A null url leaves the new WebView blank.
		if (url != null)
			offerContainer.loadUrl(url);

	}

	protected void unloadOfferContainer() {
		containers.removeView(offerContainer);
		// Clearing the field is what lets the next Done press close the whole offerwall.
		offerContainer = null;
	}

	final void closeOfferwall() {
		if (mDelegate != null)
			mDelegate.onClosed();
	}

	/**
	 * Shared setup for both WebViews. JavaScript is enabled, and the wide viewport with overview
	 * mode scales the page to the view's width.
	 */
	protected WebView createWebView(final Context context) {
		WebView webView = new WebView(context);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebChromeClient(new WebChromeClient());

		return webView;
	}

	private String getUrl(Map<String, String> additionalParams) {
		// The path gets the offerwall id, then fixed parameters follow. For example, sdkVer 2.0
		// and app version 1.3 give appver=2.0_1.3. Uri.Builder encodes each value.
		Uri.Builder builder = Uri.parse("https://www.obrorio.com/dispatch/").buildUpon();
		builder.appendPath(mVic)
				.appendQueryParameter("sid", mSid)
				.appendQueryParameter("appver",
						mSdkVer + "_" + Utils.getAppVer(mContext))
				.appendQueryParameter("androidid", Utils.getAndroidId(mContext))
				.appendQueryParameter("mac", Utils.getMacAddress(mContext))
				.appendQueryParameter("imei", Utils.getDeviceId(mContext))
				.appendQueryParameter("sdkver", mSdkVer)
				.appendQueryParameter("tp_base_page", "1");

		// Extra parameters are appended after tp_base_page; a null or empty map adds nothing.
		if (additionalParams != null && additionalParams.size() != 0) {
			Set<Entry<String, String>> entries = additionalParams.entrySet();
			for (Entry<String, String> entry : entries)
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}

		String url = builder.toString();

		Log.v(TAG, "obroRio url: " + url);
		return url;
	}

	/**
	 * Implemented by the host to learn when the first page has loaded and when the user pressed
	 * Done with no offer page open.
	 */
	public interface ObroRioOfferwallViewDelegate {
		
		/**
		 * ObroRioOfferwallView load complete notification.
		 */
		void onLoaded();
		
		/**
		 * ObroRioOfferwallView closed notification.
		 */
		void onClosed();

	}

}
