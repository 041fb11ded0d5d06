/*
 * Handles the end of playback for a video ad view by reporting completion once. For incentivized
 * ads it also closes any confirm-dismiss dialog, may show a congratulations overlay, and grants
 * the credit. All of this state lives on the view's adapter, and mHasCompleted is set last, so any
 * later completion call does nothing.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

class VideoCreativeAdapterVideoViewCompletionListener implements MediaPlayer.OnCompletionListener {

	final VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView;
	/**
	 * Context used to build the congrats overlay.
	 */
	final Context context;

	VideoCreativeAdapterVideoViewCompletionListener(VideoCreativeAdapter$VideoCreativeAdapterVideoView videoView, Context context) {
		this.videoView = videoView;
		this.context = context;
	}

	/**
	 * Guarded by mHasCompleted so completion reporting and incentive credit happen only once.
	 */
	public void onCompletion(MediaPlayer mp) {
		// will call when the video reaches 100%
		
		if (!videoView.adapter.mHasCompleted) {
			if (AdLog.isEnabled()) AdLog.d(videoView.VIEW_LOG_TAG, "onCompletion()");
			
			videoView.adapter.reportVideoComplete();
			if (videoView.adapter.isIncentivized()) {
				if (videoView.adapter.mConfirmDismissDialog != null) {
					// Any open confirm-dismiss dialog is closed before the reward flow starts.
					videoView.adapter.mConfirmDismissDialog.dismiss();
				}				
				Map<String, String> localizationMap = videoView.adapter.mAd.getWatchToEarnLocalizationMap();
			    // The congrats overlay is shown only when a non-empty congratsMsg exists;
			    // otherwise credit is still granted.
			    if (!TextUtils.isEmpty(localizationMap.get("congratsMsg"))) {
			        IncentivizedCongratsView congratsView = new IncentivizedCongratsView(context, new IncentivizedCongratsView.CongratsViewDelegate() {
			        	@Override
			        	public void onViewDismissed() {
			        		// Dismissing the congrats view closes the ad, so when the overlay is
			        		// shown the ad closes only once the user leaves it.
			        		videoView.adapter.close();
			        	}
			        });				 
			        congratsView.loadData(localizationMap);
					videoView.adapter.mContainer.showAdOverlay(congratsView);
				}
				// Credit is granted after the overlay is set up and marked granted so requestClose
				// no longer asks for confirmation.
				videoView.adapter.mDelegate.onIncentivizedAdCredit();
				videoView.adapter.mIncentivizedCreditGranted = true;
			}
			// Set on the first completion whether or not the ad is incentivized. onPrepared reads
			// it to seek to the end on re-preparation, and surfaceChanged reads it to stop trying
			// to start.
			videoView.adapter.mHasCompleted = true;
		}
	}

}
