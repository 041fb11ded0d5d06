/*
 * Turns any media player error into a load failure on the adapter's delegate, passing the what and
 * extra codes in the message, and then releases the view's player.
 */
package com.meldelix.sdk.mobileads;

import android.media.MediaPlayer;

import com.meldelix.sdk.mobileads.util.AdLog;

class VideoCreativeAdapterVideoViewErrorListener implements MediaPlayer.OnErrorListener {

	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;

	VideoCreativeAdapterVideoViewErrorListener(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * Any playback error is reported as a load failure and the player is released.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (AdLog.isEnabled()) AdLog.d(videoView.VIEW_LOG_TAG, "Encountered an error with the video "
				+ "(what:" + what + ", extra:" + extra + ")");

		// The delegate is optional; without one the error is only logged, and the player is still
		// released.
		if (videoView.adapter.mDelegate != null) videoView.adapter.mDelegate.onFailedToLoadAd(videoView.adapter, "video error (what:" + what + ", extra:" + extra + ")");
		videoView.release();
		// Returning true marks the error handled, so the completion listener is not called for it.
		return true;
	}
}
