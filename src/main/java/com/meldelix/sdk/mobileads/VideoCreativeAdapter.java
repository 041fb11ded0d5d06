/*
 * Plays a video line item as an ad creative. loadAd builds the video view and a main-thread
 * handler, showAd hands the view to the container, and the visible and hidden callbacks resume or
 * pause playback. While the video plays, a runnable on that handler ticks once a second and
 * reports each quartile passed, in order, and reportVideoComplete reports the rest. Closing an
 * incentivized ad before credit is granted goes through a confirmation dialog. destroyAd reports
 * where playback stopped unless the video completed, then releases the dialog, the view and any
 * pending ticks; loadAd must run before playback resumes, because the ticks post to the handler it
 * creates.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.URLUtil;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

import java.util.concurrent.atomic.AtomicLong;

class VideoCreativeAdapter extends BaseCreativeAdapter {
	private static final String LOG_TAG = VideoCreativeAdapter.class.getSimpleName();
	
	boolean mHasCompleted = false;
	boolean mIncentivizedCreditGranted = false;
	AlertDialog mConfirmDismissDialog = null;
	boolean mIsPaused = false;
	/**
	 * Position in milliseconds that destroyAd prefers over the view's live position while it is
	 * nonzero; destroyAd resets it to zero.
	 */
	final AtomicLong mVideoStopPosition = new AtomicLong(0L);
	private Handler mMainHandler;
	/**
	 * Index of the last quartile reported, -1 before any. Quartiles are reported one at a time in
	 * increasing order up to 4, so none repeats.
	 */
	private int mLastQuartileReported = -1;
	private Runnable mPeriodicRunnable;
	VideoCreativeAdapter$VideoCreativeAdapterVideoView mVideoView;

	VideoCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration) {
		super(ad, delegate, reportService, configuration);
	}

	@Override
	public AdValidation validateAd() {
		AdValidation validation = super.validateAd();
		// The URL check runs only when the base checks passed, so an earlier error message is
		// kept.
		if (validation.isValid() && !URLUtil.isValidUrl(mContent.getPayload())) {
			validation.errorMessage = "VIDEO payload is not a valid URL";
		}
		return validation;
	}
	
	@Override
	public void loadAd(Activity activity) {
		if (AdLog.isEnabled()) AdLog.d(LOG_TAG, "Load Ad");
		
		mMainHandler = new Handler(activity.getMainLooper());

		mVideoView = new VideoCreativeAdapter$VideoCreativeAdapterVideoView(this, activity);
		// The view id comes from its hash code made non-negative, so -42 becomes 42.
		int mvid = mVideoView.hashCode();
		if (mvid < 0) mvid = -mvid;
		mVideoView.setId(mvid);

		// no early preparation on FroYo and Honeycomb
		if (canPrepareEarly()) {
			// check if we were able to instantiate a media player (should occur synchronously)
			if (mVideoView.mMediaPlayer == null) {
				mVideoView.mHasLoaded = false;
				mDelegate.onFailedToLoadAd(this, "not able to create MediaPlayer");
			}
		} else {
			// On these versions nothing is prepared early, so the view is marked unloaded and the
			// load is reported done at once. When a player is present on other versions, no
			// delegate call is made here.
			mVideoView.mHasLoaded = false;
			mDelegate.onLoadedAd(this);
		}
	}

	@Override
	public void showAd(AdContainer container) {
		if (AdLog.isEnabled()) AdLog.d(LOG_TAG, "Show Ad");

		mContainer = container;
		container.showAd(mVideoView);
	}

	@Override
	public void destroyAd() {
		if (AdLog.isEnabled()) AdLog.d(LOG_TAG, "Destroy Ad");

		super.destroyAd();
		// report the stop before the video view is released below

		if (!mHasCompleted && ((mVideoView != null && mVideoView.getCurrentPosition() != 0) || mVideoStopPosition.get() != 0)) {
			long videoSeconds = 0;
			long videoRemainingSeconds = 0;

			// A nonzero saved stop position wins over the live one. For example, 12500 ms played
			// of 30000 reports 12 seconds played and 17 remaining.
			long videoPositionMs = mVideoStopPosition.get();
			if (videoPositionMs == 0) {
				videoPositionMs = mVideoView.getCurrentPosition();
			}

			// If reading the duration throws, the stop is still reported, using whatever values
			// were computed before the failure.
			try {
				videoSeconds = (videoPositionMs / 1000);
				videoRemainingSeconds = (mVideoView.getDuration() - videoPositionMs) / 1000;
			} catch (Exception e) {
				AdLog.e(LOG_TAG, "Could not get video position or remaining for reportStop", e);
			}

			mReportService.reportStop(mAd, videoSeconds, videoRemainingSeconds);
		}
		mVideoStopPosition.set(0);

		if (mConfirmDismissDialog != null) {
			mConfirmDismissDialog.dismiss();
			mConfirmDismissDialog = null;
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		mContainer = null;
		if (mMainHandler != null) {
			// Drops every queued tick before the handler is released, so none runs after the view
			// is gone.
			mMainHandler.removeCallbacksAndMessages(null);
			mMainHandler = null;
		}
		if (mPeriodicRunnable != null) {
			mPeriodicRunnable = null;
		}
	}

	@Override
	public void requestClose() {
		if (mContainer != null) {
			// Incentivized ads without credit ask before closing and pause the video while the
			// dialog is shown; other ads close directly.
			if (this.isIncentivized() && !mIncentivizedCreditGranted) {
				// only create the dialog once
				if (mConfirmDismissDialog == null) {
					mConfirmDismissDialog = getConfirmDismissDialog(mContainer.getContext(), mAd, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The first listener reports the stop time and a cancel with true,
							// unless the video completed, then closes.
							if (!mHasCompleted && mVideoView != null) {
								mReportService.reportActivityStopTime(mAd, mVideoView.getCurrentPosition() / 1000L);
								mReportService.reportActivityCancelDialog(mAd, mVideoView.getCurrentPosition() / 1000L,	true);
							}
							close();
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The second listener reports the cancel with false and resumes
							// playback.
							mReportService.reportActivityCancelDialog(mAd, mVideoView.getCurrentPosition() / 1000L,	false);
							mVideoView.start();
						}
					});
				}
				mConfirmDismissDialog.show();
				mVideoView.pause();
			} else {
				close();
			}
		}
	}

	final void close() {
		if (mDelegate != null) mDelegate.onCreativeAdapterRequestClose(this);
	}

	@Override
	public boolean isSafeToRotate() {
		return false;
	}

	@Override
	public void onAdVisible() {
		this.resumeVideo();
	}

	@Override
	public void onAdHidden() {
		this.pauseVideo();
	}

	@Override
	public void doExplicitClick() {
		doClick();
	}

	private void resumeVideo() {
		// A finished non-incentivized ad closes as soon as it is visible again, and a finished
		// video is never restarted.
		if (mHasCompleted && !this.isIncentivized()) {
			this.close();
		}
		if (mIsPaused) {
			mIsPaused = false;
		}
		if (mVideoView != null && !mHasCompleted) {
			startPeriodicTimer();
			mVideoView.start();
		}
	}

	private void pauseVideo() {
		if (!mIsPaused) {
			mIsPaused = true;
		}
		if (!mHasCompleted) {
			if (mVideoView != null) {
				mVideoView.pause();
			}
			cancelPeriodicTimer();
		}
	}

	private void startPeriodicTimer() {
		if (mPeriodicRunnable == null) {
			if (AdLog.isEnabled()) AdLog.d(LOG_TAG, "Starting Quartile Periodic Timer");
			mPeriodicRunnable = new Runnable() {  					
				public void run() {
					onPeriodicTimerTick();
				}
			};
			// The first tick runs at once, and each tick reposts itself after 1000 ms while the
			// runnable is set. The null check keeps a second timer from starting.
			mPeriodicRunnable.run();
		}
	}

	final void onPeriodicTimerTick() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			// With a 60000 ms video, each quartile is 15000 ms, so at 31000 ms the current
			// quartile is 2, and from -1 this reports 0, 1 and 2.
			int quartileLength = mVideoView.getDuration() / 4;
			if (quartileLength > 0) {
				int currentQuartile = mVideoView.getCurrentPosition() / quartileLength;
				if (currentQuartile > mLastQuartileReported) {
					while(mLastQuartileReported < currentQuartile) {
						mLastQuartileReported++;
						mReportService.reportQuartile(mAd, mLastQuartileReported);
					}
				}
			}
		}
		if (mPeriodicRunnable != null) mMainHandler.postDelayed(mPeriodicRunnable, 1000l);
	}

	final void reportVideoComplete() {
		// Reports every quartile up to 4 not yet sent; after 2, for example, it sends 3 and 4.
		while(mLastQuartileReported < 4) {
			mLastQuartileReported++;
			mReportService.reportQuartile(mAd, mLastQuartileReported);
		}
		cancelPeriodicTimer();
	}

	private void cancelPeriodicTimer() {
		if (mPeriodicRunnable != null) {
			if (AdLog.isEnabled()) AdLog.d(LOG_TAG, "Stopping Quartile Periodic Timer");

			// Nulling the runnable also stops a tick that is already running from posting itself
			// again.
			mMainHandler.removeCallbacks(mPeriodicRunnable);
			mPeriodicRunnable = null;
		}
	}

	final boolean isIncentivized() {
		return mAd.isIncentivized();
	}

	final boolean canPrepareEarly() {
		return (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB &&
				android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB_MR1 &&
				android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.HONEYCOMB_MR2 &&
				android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.FROYO);
	}
}
