package com.meldelix.sdk.mobileads;

import android.media.MediaPlayer;

import com.meldelix.sdk.mobileads.VideoCreativeAdapter.VideoCreativeAdapterVideoView;

class VideoCreativeAdapterVideoCreativeAdapterVideoViewClosure7 implements MediaPlayer.OnBufferingUpdateListener {

	final VideoCreativeAdapterVideoView videoView;

	VideoCreativeAdapterVideoCreativeAdapterVideoViewClosure7(VideoCreativeAdapterVideoView videoView) {
		this.videoView = videoView;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffer progress is stored only after the view is initialized; earlier updates are
		// dropped.
		if (videoView.isInitialized()) videoView.mCurrentBufferPercentage = percent;
	}

}
