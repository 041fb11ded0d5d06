/*
 * Treats touches on the video view as ad clicks while leaving each touch to the view's normal
 * handling.
 */
package com.meldelix.sdk.mobileads;

import android.view.MotionEvent;
import android.view.View;


class VideoCreativeAdapterVideoViewTouchListener implements View.OnTouchListener {

	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;
	final VideoCreativeAdapter adapter;

	VideoCreativeAdapterVideoViewTouchListener(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView, VideoCreativeAdapter adapter) {
		this.videoView = videoView;
		this.adapter = adapter;
	}

	/**
	 * Any touch on the video counts as a click on the ad.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch event, whether down, move or up, calls doClick, so one gesture can call it
		// several times.
		videoView.adapter.doClick();
		// we won't handle the touch event, we just want it to trigger doClick()
		return false;
	}

}
