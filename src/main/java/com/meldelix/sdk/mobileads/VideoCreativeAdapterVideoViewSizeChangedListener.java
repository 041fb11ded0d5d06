/*
 * Keeps the surface holder sized to the video whenever the media player reports a new video size.
 */
package com.meldelix.sdk.mobileads;

import android.media.MediaPlayer;


class VideoCreativeAdapterVideoViewSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {

	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;

	VideoCreativeAdapterVideoViewSizeChangedListener(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView) {
		this.videoView = videoView;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// The size is read back from the player rather than taken from the width and height
		// arguments.
		videoView.mVideoWidth = mp.getVideoWidth();
		videoView.mVideoHeight = mp.getVideoHeight();
		// resize the surface holder when the video size differs from the surface size
		if (videoView.mVideoWidth > 0 && videoView.mVideoHeight > 0) {
			// The holder is resized only when the video size differs from the known surface size,
			// avoiding needless surface changes.
			if (videoView.mVideoWidth != videoView.mSurfaceWidth || videoView.mVideoHeight != videoView.mSurfaceHeight) {
				// Example: a 640x360 video on a 640x480 surface resizes the holder, while a
				// 640x360 surface leaves it unchanged.
				videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
			}
		}
	}

}
