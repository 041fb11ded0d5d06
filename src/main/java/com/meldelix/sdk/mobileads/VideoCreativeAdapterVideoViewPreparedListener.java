/*
 * Runs when the media player finishes preparing and records that it has. Unless the ad is paused,
 * it then reads the duration and video size, sizes the surface, asks the view to start, seeks to
 * the end if the video already completed, and sends the one-time load notice. It works only
 * through the view's fields and the adapter's state, so this listener and the surface callbacks
 * meet in shouldStart.
 */
package com.meldelix.sdk.mobileads;

import android.media.MediaPlayer;

import com.meldelix.sdk.mobileads.util.AdLog;

class VideoCreativeAdapterVideoViewPreparedListener implements MediaPlayer.OnPreparedListener {

	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;

	VideoCreativeAdapterVideoViewPreparedListener(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView) {
		this.videoView = videoView;
	}

	public void onPrepared(MediaPlayer mp) {
		if (AdLog.isEnabled()) AdLog.v(videoView.VIEW_LOG_TAG, "Media Player Prepared");
		
		// once we have prepared, start playing if we haven't had any issues with the surface beforehand
		videoView.mWasPrepared = true;
		// When paused, only mWasPrepared is recorded; video size and start handling wait for a
		// later resume.
		if (!videoView.adapter.mIsPaused) { // only do this if we haven't yet paused
			// get information about the video
			videoView.mDuration = videoView.mMediaPlayer.getDuration();
			// A width or height of 0 means the size is not known yet; the holder is then left
			// alone, and the size-changed listener sets it once the player reports a real size.
			videoView.mVideoWidth = videoView.mMediaPlayer.getVideoWidth();
			videoView.mVideoHeight = videoView.mMediaPlayer.getVideoHeight();
			
			if (videoView.mVideoWidth > 0 && videoView.mVideoHeight > 0) {
				// setting the holder's fixed size will trigger changes to the surface
				videoView.getHolder().setFixedSize(videoView.mVideoWidth, videoView.mVideoHeight);
			}
			
			// this may trigger start (if the surface is ready for it)
	   		videoView.shouldStart();
	   		
			// A video already completed is moved to its end so it does not replay after
			// re-preparation.
			if (videoView.adapter.mHasCompleted) {
				AdLog.d(videoView.VIEW_LOG_TAG, "seeking to " + videoView.mDuration + " because we were complete");
				videoView.seekTo(videoView.mDuration);
			}		
			
			// mHasLoaded is cleared before notifying so onLoadedAd fires only once across repeated
			// preparations.
			if (videoView.adapter.mDelegate != null && videoView.mHasLoaded) {
				videoView.mHasLoaded = false;
				videoView.adapter.mDelegate.onLoadedAd(videoView.adapter);
			}

		}
	}
}
