/*
 * Ties the video view's media player to the surface's lifetime. When the surface is destroyed, the
 * play position is saved and the player is rebuilt without a surface. When a surface is created or
 * changed, the player is given the surface and shouldStart is tried. mSurfaceCreated and the
 * surface size fields are what shouldStart and the size-changed listener read.
 */
package com.meldelix.sdk.mobileads;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Surface callbacks that keep the media player in step with the video view's surface lifetime.
 */
class VideoCreativeAdapterVideoViewSurfaceCallback implements SurfaceHolder.Callback {

	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;
	final VideoCreativeAdapter adapter;

	VideoCreativeAdapterVideoViewSurfaceCallback(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView, VideoCreativeAdapter adapter) {
		this.videoView = videoView;
		this.adapter = adapter;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (AdLog.isEnabled()) AdLog.v(videoView.VIEW_LOG_TAG, "Surface Destroyed");
		
		// Marks the surface as gone, so code reading mSurfaceCreated treats the view as having no
		// surface.
		videoView.mSurfaceCreated = false;
		// the media player cannot be used after the surface is destroyed, so reinitialize it without a surface
	    if (videoView.adapter.mVideoView != null) {
	    	// The position must be saved before release, since it cannot be read from the released
	    	// player.
	    	videoView.adapter.mVideoStopPosition.set(videoView.adapter.mVideoView.getCurrentPosition());
	    	videoView.adapter.mVideoView.release();
	    	// Passing null builds a fresh player with no surface attached; surfaceCreated later
	    	// hands it the new holder.
	    	videoView.adapter.mVideoView.initializeMediaPlayer(videoView.adapter.mVideoView.getContext(), null);
	    }		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (AdLog.isEnabled()) AdLog.v(videoView.VIEW_LOG_TAG, "Surface Created");
		
		// on android versions < 4 the surface is used even if it does not report itself as valid
		Surface surf = holder.getSurface();
		if (surf != null) {
			// Below Ice Cream Sandwich the surface is accepted even when isValid reports false.
			boolean recheckValid = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			// Example: on API 10 an invalid surface is still taken, while on API 14 and up it is
			// ignored and mSurfaceCreated stays false.
			boolean surfInvalid = !surf.isValid();
			if (!surfInvalid || recheckValid) {
				videoView.mSurfaceCreated = true;
				// this will only set the surface if there is a media player created (there may not still be one if we didn't create a media player yet)
				videoView.adapter.mVideoView.initializeMediaPlayer(videoView.adapter.mVideoView.getContext(), holder);
				// Start is attempted only once a surface exists; shouldStart decides whether the
				// player is also ready.
				videoView.shouldStart();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (AdLog.isEnabled()) AdLog.v(videoView.VIEW_LOG_TAG, "Surface Changed");
		
		// if there is a media player and we haven't completed yet, try starting
		if (videoView.mMediaPlayer != null && !videoView.adapter.mHasCompleted) {
			// The size is recorded only while playback can still start; after completion,
			// surfaceChanged neither stores the size nor tries to start.
			videoView.mSurfaceWidth = w;
			videoView.mSurfaceHeight = h;
			videoView.shouldStart();
		}
	}
}
