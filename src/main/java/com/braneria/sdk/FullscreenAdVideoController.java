/*
 * Holds at most one video view. It is added after the root layout's other children, so it draws
 * over them, and it is removed when it ends, when it is closed or when the references are cleared.
 */
package com.braneria.sdk;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays the ad's video over the fullscreen ad, in the activity's root layout.
 */
final class FullscreenAdVideoController {
	private Activity activity;
	private FrameLayout rootLayout;
	private VideoView videoView;

	void setActivity(Activity activity) {
		this.activity = activity;
	}

	void setRootLayout(FrameLayout rootLayout) {
		this.rootLayout = rootLayout;
	}

	/**
	 * Plays the video at the url on top of the ad until it ends or is closed.
	 */
	void playVideo(String url) {
		if (activity == null || rootLayout == null) {
			return;
		}
		// Closing first keeps a single video on screen when a new one starts.
		closeVideo();
		videoView = new VideoView(activity);
		videoView.setVideoPath(url);
		videoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				closeVideo();
			}
		});
		rootLayout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		videoView.start();
	}

	void closeVideo() {
		if (videoView != null) {
			videoView.stopPlayback();
			if (rootLayout != null) {
				rootLayout.removeView(videoView);
			}
			videoView = null;
		}
	}

	/**
	 * After this, playVideo returns at once until both setActivity and setRootLayout are called
	 * again.
	 */
	void clearReferences() {
		closeVideo();
		activity = null;
		rootLayout = null;
	}
}
