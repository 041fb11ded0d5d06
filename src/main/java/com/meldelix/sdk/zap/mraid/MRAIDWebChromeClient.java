/*
 * Routes full-screen custom views, such as a video player, from the web view to the delegate and
 * tracks the one view shown at a time. onShowCustomView hands a new view to the delegate's
 * showView and keeps it and its callback only if the delegate accepts it. onHideCustomView asks
 * the delegate to hide the view, then stops playback and releases it. onPause and onResume save
 * and restore the video position across lifecycle changes. Console messages from JavaScript go to
 * the log only while logging is enabled.
 */
package com.meldelix.sdk.zap.mraid;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

class MRAIDWebChromeClient extends WebChromeClient {
	private final static String LOG_TAG = MRAIDWebChromeClient.class.getSimpleName();

	private boolean mIsJavascriptLoggingEnabled = false;
	private final MRAIDWebView mWebView;

	/**
	 * Non-null only while the delegate shows a custom view; while it is set, a second show request
	 * is refused.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Playback position in milliseconds saved by onPause; zero means there is nothing to restore.
	 */
	private int mPausedPosition;

	MRAIDWebChromeClient(MRAIDWebView view) {
		mWebView = view;
	}

	boolean isJavascriptLoggingEnabled() {
		return mIsJavascriptLoggingEnabled;
	}

	void setJavascriptLoggingEnabled(boolean enabled) {
		mIsJavascriptLoggingEnabled = enabled;
	}

	/**
	 * Synchronized like onHideCustomView; it stops the video, tells the web view the view is gone
	 * and clears both fields, so a second call does nothing.
	 */
	synchronized void onCustomViewHidden() {
		if (mCustomView != null) {
			final VideoView videoView = getVideoViewFromCustomView(mCustomView);
			if (videoView != null) {
				videoView.stopPlayback();
			}
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
			}
			mCustomView = null;
			mCustomViewCallback = null;
		}
	}

	void onPause() {
		// Does nothing when no custom view is shown, because getVideoViewFromCustomView returns
		// null for a null view.
		final VideoView videoView = getVideoViewFromCustomView(mCustomView);
		if (videoView != null) {
			mPausedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	void onResume() {
		final VideoView videoView = getVideoViewFromCustomView(mCustomView);
		if (videoView != null) {
			videoView.start();
			// For example, if the video was paused at 12000 ms, playback resumes from 12000, and
			// the stored value is reset so a later resume does not jump back.
			if (mPausedPosition > 0) {
				videoView.seekTo(mPausedPosition);
				mPausedPosition = 0;
				videoView.start();
			}
		}
	}

	@Override
	public synchronized void onHideCustomView() {
		if (mCustomView != null) {
			// The delegate removes the view first; after that playback stops and the platform
			// callback runs.
			mWebView.getDelegate().hideView(mWebView, mCustomView);
			onCustomViewHidden();
		}
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (view != null) {
			// Only one custom view is allowed at a time, so a second request is answered as hidden
			// at once and the web view does not wait on it.
			if (mCustomView != null) {
				if (callback != null) {
					callback.onCustomViewHidden();
				}
			} else {
				final VideoView videoView = getVideoViewFromCustomView(view);
				if (videoView != null) {
					final int hashCode = videoView.hashCode();
					// Gives the video view an id from its hash, with a negative hash made
					// positive; for example a hash of -42 becomes id 42.
					videoView.setId(hashCode < 0 ? -hashCode : hashCode);
					videoView.setClickable(false);
					// Removes click handling and the built-in media controller before the view
					// goes to the delegate.
					videoView.setMediaController(null);
				}
				// If the delegate declines, nothing is stored and the callback is told the view
				// was hidden.
				if (mWebView.getDelegate().showView(mWebView, view)) {
					mCustomView = view;
					mCustomViewCallback = callback;
				} else {
					Log.w(LOG_TAG, "showView not handled by delegate");
					if (callback != null) {
						callback.onCustomViewHidden();
					}
				}
			}
		}
	}

	@Override
	@Deprecated
	public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
		// The requested orientation is ignored.
		this.onShowCustomView(view, callback);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		boolean logged = logConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
		// True when logging took the message; otherwise the platform's default handling decides
		// the result.
		return logged || super.onConsoleMessage(consoleMessage);
	}

	@Override
	@Deprecated
	public void onConsoleMessage(String msg, int lineNumber, String sourceID) {
		if (!logConsoleMessage(msg, lineNumber, sourceID)) {
			super.onConsoleMessage(msg, lineNumber, sourceID);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		View progressView = super.getVideoLoadingProgressView();
		if (progressView == null) {
			// When the platform supplies no view, an empty, transparent and hidden view is used
			// instead.
			progressView = new View(mWebView.getContext());
			progressView.setBackgroundColor(0);
			progressView.setVisibility(View.GONE);
		}
		return progressView;
	}

	private boolean logConsoleMessage(String msg, int lineNumber, String sourceID) {
		boolean logged = false;
		if (mIsJavascriptLoggingEnabled) {
			// Logged at info level in the form message(line:source).
			Log.i(LOG_TAG, msg + "(" + lineNumber + ":" + sourceID + ")");
			logged = true;
		}
		return logged;
	}

	/**
	 * Finds a video only as the focused child of a FrameLayout; any other view, or no focused
	 * child, gives null, and the video-only steps are then skipped.
	 */
	private VideoView getVideoViewFromCustomView(View view) {
		if (view instanceof FrameLayout) {
			final View videoView = ((FrameLayout) view).getFocusedChild();
			if (videoView instanceof VideoView) {
				return (VideoView) videoView;
			}
		}
		return null;
	}
}
