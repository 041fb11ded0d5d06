/*
 * Records the media player's buffering percentage on the video view it was built for, writing the
 * view's field directly.
 */
package com.meldelix.sdk.mobileads;

import android.media.MediaPlayer;


class VideoCreativeAdapterVideoViewBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

	/**
	 * The view whose mCurrentBufferPercentage this listener writes.
	 */
	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;

	VideoCreativeAdapterVideoViewBufferingUpdateListener(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView) {
		this.videoView = videoView;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffer progress is stored only after the view is initialized; earlier updates are
		// dropped.
		if (videoView.isInitialized()) videoView.mCurrentBufferPercentage = percent;
	}

}
