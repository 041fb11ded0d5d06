package com.meldelix.sdk.mobileads;

import android.view.MotionEvent;
import android.view.View;

import com.meldelix.sdk.mobileads.VideoCreativeAdapter.VideoCreativeAdapterVideoView;

class VideoCreativeAdapterVideoCreativeAdapterVideoViewClosure2 implements View.OnTouchListener {

	final VideoCreativeAdapterVideoView videoView;
	final VideoCreativeAdapter adapter;

	VideoCreativeAdapterVideoCreativeAdapterVideoViewClosure2(VideoCreativeAdapterVideoView videoView, VideoCreativeAdapter adapter) {
		this.videoView = videoView;
		this.adapter = adapter;
	}

	/**
	 * Any touch on the video counts as a click on the ad.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		videoView.adapter.doClick();
		// we won't handle the touch event, we just want it to trigger doClick()
		return false;
	}

}
