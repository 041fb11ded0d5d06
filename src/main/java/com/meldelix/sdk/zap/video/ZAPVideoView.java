/*
 * Plays one video from a URI inside a RelativeLayout and reports playback milestones to a
 * delegate. The inner VideoPlayerView owns a MediaPlayer and a surface, and only starts playback
 * once the player is prepared, the surface exists and is shown, the surface size matches the video
 * size and no pause is in effect. Surface, prepare and size callbacks each retry that start. On
 * first preparation it calls the outer onVideoLoad, which begins a 100 ms main-thread poll that
 * turns the playback position into quartile reports 0 to 4. Completion sends any quartiles not yet
 * reported, an error stops the poll and reports a failure, and stop() releases the player and
 * reports position and remaining time unless quartile 4 was already sent.
 */
package com.meldelix.sdk.zap.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.IOException;

@SuppressLint("ViewConstructor")
public class ZAPVideoView
        extends RelativeLayout {
    private static final String LOG_TAG = ZAPVideoView.class.getSimpleName();

    public final ZAPVideoViewDelegate mDelegate;
    protected final VideoPlayerView mVideoView;
    /**
     * Bound to the main looper in the constructor, so the quartile poll runs on the UI thread.
     */
    private Handler mHandler;
    /**
     * Next quartile to report, counting 0 (start) to 4 (end); it only grows, so each quartile is
     * sent at most once, and it ends at 5 once quartile 4 is out.
     */
    private int mQuartile;

    public ZAPVideoView(Context context, ZAPVideoViewDelegate delegate, Uri videoUrl) {
        super(context);

        mDelegate = delegate;

        mHandler = new Handler(context.getMainLooper());

        // The child gets a back-reference so its player callbacks can drive onVideoLoad,
        // onVideoCompleted and onVideoLoadFailed.
        mVideoView = new VideoPlayerView(this, context, videoUrl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mVideoView, params);
    }

    /**
     * Called once per view from the first onPrepared, then starts a 100 ms poll that reports
     * quartiles until completion, stop or a player error.
     */
    public void onVideoLoad() {
        if (mDelegate != null) {
            mDelegate.onVideoDidLoad(this);
        }

        // Start polling the playback position to report quartiles
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onVideoProgress(this, mVideoView.getCurrentPosition());
            }
        }, 100);
    }

    protected void onVideoLoadFailed() {
        // A null token removes every pending callback, which ends the progress poll.
        mHandler.removeCallbacksAndMessages(null);
        if (mDelegate != null) {
            mDelegate.onVideoFailedToLoad(this);
        }
    }

    /**
     * Reports every quartile reached so far, then reschedules the given poll runnable unless
     * playback has completed; while the cached duration is still 0 nothing is reported.
     */
    public void onVideoProgress(Runnable runnable, int currentPosition) {
        if (mVideoView.getDuration() > 0) {
            // Example: duration 20000 ms gives quarters of 5000 ms; at position 12000
            // currentQuartile is 2, so with mQuartile at 0 the loop reports 0, 1 and 2 and leaves
            // mQuartile at 3.
            int currentQuartile = currentPosition / (mVideoView.getDuration() / 4);
            while (mQuartile <= currentQuartile) {
                Log.d(LOG_TAG, "Report quartile " + mQuartile);

                if (mDelegate != null) {
                    mDelegate.videoReportQuartile(mQuartile);
                }
                mQuartile++;
            }
        }

        // After completion the runnable is not reposted, so the poll ends and onVideoCompleted
        // reports the rest.
        if (!mVideoView.mHasCompleted) {
            mHandler.removeCallbacksAndMessages(this);
            mHandler.postDelayed(runnable, 100);
        }
    }

    /**
     * Called from the completion listener; sends the quartiles the poll had not reached, up to 4,
     * leaving mQuartile at 5 so stop() skips its stop report.
     */
    public void onVideoCompleted() {
        if (mDelegate != null) {
            mDelegate.onVideoDidComplete(this);
        }

        while (mQuartile <= 4) {
            Log.d(LOG_TAG, "Report quartile " + mQuartile);
            if (mDelegate != null) {
                mDelegate.videoReportQuartile(mQuartile);
            }

            mQuartile++;
        }
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    /**
     * The player is torn down first, so the position read afterwards is the saved resume position
     * (captured by release if it was playing) or the duration once completed.
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mVideoView.stopPlayback();

        // Sent only until quartile 4 has been reported. Values are whole seconds: position 12500
        // ms and duration 30000 ms give 12 and 30, reported as 12 elapsed and 18 remaining.
        if (mQuartile <= 4) {
            int previousPosition = mVideoView.getCurrentPosition() / 1000;
            int previousDuration = mVideoView.getDuration() / 1000;

            Log.d(LOG_TAG, "Report stop " + previousPosition + "/" + previousDuration);

            if (mDelegate != null) {
                mDelegate.videoReportStop(previousPosition, previousDuration - previousPosition);
            }
        }

        // A paused view keeps its saved position for a later resume; otherwise it is cleared so
        // the next player starts from the beginning.
        if (!mVideoView.isPaused()) {
            mVideoView.mPausedPosition = 0;
        }
    }

    /**
     * SurfaceView that owns the MediaPlayer and exposes it through MediaController's control
     * interface; flags set by surface, prepare and pause events decide when start() may actually
     * play.
     */
    public static class VideoPlayerView
            extends SurfaceView
            implements MediaController.MediaPlayerControl {
        final String VIEW_LOG_TAG = VideoPlayerView.class.getSimpleName();
        final ZAPVideoView mParent;
        MediaPlayer mMediaPlayer;
        private final Uri mUrl;

        /**
         * Pending start request: set by shouldStart and pause, cleared once playback starts or the
         * player is released.
         */
        private boolean mShouldStart = false;
        boolean mSurfaceCreated = false;
        private boolean mIsPaused = false;
        boolean mHasCompleted = false;
        /**
         * True until the first onPrepared, so the parent's onVideoLoad fires once even if the
         * player is rebuilt.
         */
        boolean mHasLoaded = true;
        /**
         * Set in onPrepared and cleared in release; together with a non-null player it makes
         * isInitialized true.
         */
        boolean mWasPrepared;
        int mCurrentBufferPercentage;
        /**
         * Position in ms to resume from; set by pause and release, consumed by start through
         * seekTo, which zeroes it.
         */
        int mPausedPosition;
        int mDuration;

        /**
         * Video size comes from the player and surface size from surfaceChanged; start() needs
         * them equal unless the video size is still 0.
         */
        int mVideoWidth = 0;
        int mVideoHeight = 0;
        int mSurfaceWidth = 0;
        int mSurfaceHeight = 0;

        public VideoPlayerView(ZAPVideoView parent, Context context, Uri videoUrl) {
            super(context);
            mParent = parent;
            mUrl = videoUrl;

            mIsPaused = false;
            mWasPrepared = false;
            mPausedPosition = 0;
            mDuration = 0;

            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();

            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.v(VIEW_LOG_TAG, "Surface Changed");

                    // Ignored after completion so a resized surface does not restart a finished
                    // video.
                    if ((mMediaPlayer != null) && (!mHasCompleted)) {
                        mSurfaceWidth = width;
                        mSurfaceHeight = height;

                        shouldStart();
                    }
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.v(VIEW_LOG_TAG, "Surface Created");

                    Surface surface = holder.getSurface();
                    if (surface != null) {
                        // Below API 14 the holder is used even when the surface reports itself
                        // invalid.
                        boolean requiresHolder = Build.VERSION.SDK_INT < 14;
                        boolean invalidSurface = !surface.isValid();

                        if ((!invalidSurface) || (requiresHolder)) {
                            mSurfaceCreated = true;
                            // Attaches the display to an early-prepared player, or creates the
                            // player now if early preparation was not allowed.
                            initializeMediaPlayer(getContext(), holder);
                            shouldStart();
                        }
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.v(VIEW_LOG_TAG, "Surface Destroyed");
                    mSurfaceCreated = false;

                    if (VideoPlayerView.this != null) {
                        // The old player is released, saving its position if playing, and a fresh
                        // one is prepared without a display, to be attached when the surface
                        // returns; where early preparation is not allowed, creation waits for
                        // surfaceCreated.
                        release();
                        initializeMediaPlayer(getContext(), null);
                    }
                }
            });

            initializeMediaPlayer(context, null);
        }

        /**
         * False on FROYO and the three HONEYCOMB levels, where the player is created only once a
         * surface holder exists.
         */
        private boolean canPrepareEarly() {
            return ((Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB) &&
                    (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR1) &&
                    (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR2) &&
                    (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO));
        }

        /**
         * Fits the video's aspect ratio inside the resolved size by shrinking one side. Example:
         * video 1280x720 in an exact 1080x1920 spec gives 1280*1920 > 720*1080, so height becomes
         * 720*1080/1280 = 607 and the view measures 1080x607.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = resolveAdjustedSize(mVideoWidth, widthMeasureSpec);
            int height = resolveAdjustedSize(mVideoHeight, heightMeasureSpec);

            if ((mVideoWidth > 0) && (mVideoHeight > 0)) {
                if (mVideoWidth * height > mVideoHeight * width) {
                    height = mVideoHeight * width / mVideoWidth;
                } else if (mVideoWidth * height < mVideoHeight * width) {
                    width = mVideoWidth * height / mVideoHeight;
                }
            }

            setMeasuredDimension(width, height);
        }

        /**
         * Before the video size is known desiredSize is 0, so only an EXACTLY spec yields a
         * non-zero size.
         */
        private int resolveAdjustedSize(int desiredSize, int measureSpec) {
            int result = desiredSize;
            int specMode = View.MeasureSpec.getMode(measureSpec);
            int specSize = View.MeasureSpec.getSize(measureSpec);
            switch (specMode) {
                case View.MeasureSpec.UNSPECIFIED:
                    /* Parent says we can be as big as we want. Just don't be larger
                       than max size imposed on ourselves.
                    */
                    result = desiredSize;
                    break;
                case View.MeasureSpec.AT_MOST:
                    /* Parent says we can be as big as we want, up to specSize.
                       Don't be larger than specSize, and don't be larger than
                       the max size imposed on ourselves.
                     */
                    result = Math.min(desiredSize, specSize);
                    break;
                case View.MeasureSpec.EXACTLY:
                    // No choice. Do what we are told.
                    result = specSize;
                    break;
            }
            return result;
        }

        /**
         * Either attaches a holder to the existing player or builds, wires and asynchronously
         * prepares a new one; without a holder it does nothing where early preparation is not
         * allowed.
         */
        final void initializeMediaPlayer(Context context, SurfaceHolder holder) {
            boolean canInitialize = canPrepareEarly() || (holder != null);
            if (!canInitialize) {
                return;
            }

            if (mMediaPlayer != null) {
                if (holder != null) {
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                    mMediaPlayer.setDisplay(holder);
                }
            } else {
                Log.d(VIEW_LOG_TAG, "Initializing Media Player");
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    mMediaPlayer.setDataSource(context, mUrl);
                } catch (IOException e) {
                    // The new player is released and no preparation is started.
                    Log.e(VIEW_LOG_TAG, "Unable to set video URI: " + e.getMessage());
                    release();
                    return;
                }

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Guards against a second report; the flag also makes getCurrentPosition
                        // return the duration, ends the poll and blocks surfaceChanged restarts.
                        if (!mHasCompleted) {
                            Log.d(VIEW_LOG_TAG, "onCompletion()");
                            mParent.onVideoCompleted();

                            mHasCompleted = true;
                        }
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.d(VIEW_LOG_TAG, "Encountered an error with the video (what:" + what + ", extra:" + extra + ")");

                        // Stops the poll and reports failure before the player is torn down.
                        mParent.onVideoLoadFailed();

                        release();

                        // Returning true marks the error handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });

                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Log.v(VIEW_LOG_TAG, "Media Player Prepared");
                        // Marks the player usable; isInitialized, isPlaying and seekTo depend on
                        // it.
                        mWasPrepared = true;

                        // Take the video size from the prepared player
                        mVideoWidth = mMediaPlayer.getVideoWidth();
                        mVideoHeight = mMediaPlayer.getVideoHeight();
                        if ((mVideoWidth > 0) && (mVideoHeight > 0)) {
                            // Sizes the surface buffer to the video so a later surfaceChanged
                            // reports the size start() expects.
                            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                        }

                        // Starts now if the surface is already ready; otherwise a later surface
                        // callback retries.
                        shouldStart();

                        // A player rebuilt after completion is moved to the end instead of
                        // replaying.
                        if (mHasCompleted) {
                            Log.d(VIEW_LOG_TAG, "seeking to " + mDuration + " because we were complete");
                            seekTo(mDuration);
                        }

                        if (mHasLoaded) {
                            mHasLoaded = false;
                            mParent.onVideoLoad();
                        }
                    }
                });

                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        mVideoWidth = mediaPlayer.getVideoWidth();
                        mVideoHeight = mediaPlayer.getVideoHeight();
                        // The only place the cached duration is set; until this fires getDuration
                        // returns 0.
                        mDuration = mMediaPlayer.getDuration();
                        if ((mVideoWidth > 0) && (mVideoHeight > 0)) {
                            // Skips the resize when the surface already has the video size.
                            if ((mVideoWidth != mSurfaceWidth) || (mVideoHeight != mSurfaceHeight)) {
                                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                            }
                        }
                    }
                });

                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                        // Updates that arrive before preparation are ignored.
                        if (isInitialized()) {
                            mCurrentBufferPercentage = percent;
                        }
                    }
                });

                if (holder != null) {
                    mMediaPlayer.setDisplay(holder);
                    mMediaPlayer.setScreenOnWhilePlaying(true);
                }

                try {
                    // The outcome arrives later in onPrepared or onError.
                    mMediaPlayer.prepareAsync();
                } catch (IllegalStateException ignored) {
                    // Release the media player if it can't be prepared
                    release();
                }
            }
        }

        /**
         * Records the wish to play and tries to start unless the user has paused; surfaceCreated,
         * surfaceChanged and onPrepared all call it, so whichever makes the conditions true last
         * starts playback.
         */
        final void shouldStart() {
            if (mMediaPlayer != null) {
                mShouldStart = true;

                if (!mIsPaused) {
                    start();
                }
            }
        }

        @Override
        public void start() {
            // Clearing the pause flag first means later shouldStart calls retry even when the
            // conditions below are not yet met.
            mIsPaused = false;
            // Every condition must hold. Unknown video size bypasses the size check; otherwise
            // the surface must match the video size.
            if ((mShouldStart) &&
                    (mMediaPlayer != null) &&
                    (!mMediaPlayer.isPlaying()) &&
                    (mSurfaceCreated) &&
                    (isShown()) &&
                    (mWasPrepared) &&
                    ((mVideoWidth == 0) || (mVideoHeight == 0) ||
                            ((mVideoWidth == mSurfaceWidth) &&
                    (mVideoHeight == mSurfaceHeight)))) {
                // Resumes from a saved position; seekTo then zeroes it.
                if (mPausedPosition > 0) {
                    Log.d(VIEW_LOG_TAG, "seeking to " + mPausedPosition + " because we were paused");
                    seekTo(mPausedPosition);
                }

                mMediaPlayer.start();
                // Clears the pending request so later surface callbacks do not start again.
                mShouldStart = false;
            }
        }


        @Override
        public void pause() {

            // Only a prepared, playing player is paused; otherwise nothing changes.
            if (isPlaying()) {
                mPausedPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();

                // Keeps a start pending so the next start() call resumes from the saved position.
                mShouldStart = true;
                mIsPaused = true;
            }
        }

        /**
         * Saves the position while the player still exists, resets it if prepared, then releases
         * it and clears the prepare and start flags; with no player it does nothing.
         */
        final void release() {
            if (isPlaying()) {
                mPausedPosition = mMediaPlayer.getCurrentPosition();
            }

            if (isInitialized()) {
                // Reset the prepared player before releasing it
                mMediaPlayer.reset();
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;

                mShouldStart = false;
                mWasPrepared = false;
            }
        }

        /**
         * Stops only a prepared player, then releases it.
         */
        public void stopPlayback() {
            if (isInitialized()) {
                mMediaPlayer.stop();
            }

            release();
        }

        final boolean isInitialized() {
            return ((mMediaPlayer != null) && (mWasPrepared));
        }

        @Override
        public int getDuration() {
            return mDuration;
        }

        @Override
        public int getCurrentPosition() {
            // After completion this is the duration, with a prepared player the live position,
            // otherwise the saved resume position.
            return mHasCompleted ? mDuration : ((isInitialized()) ?
                    mMediaPlayer.getCurrentPosition() : (mPausedPosition));
        }

        @Override
        public void seekTo(int pos) {
            // Ignored until the player is prepared.
            if (isInitialized()) {
                mMediaPlayer.seekTo(pos);

                mPausedPosition = 0;
            }
        }

        @Override
        public boolean isPlaying() {
            return (isInitialized()) ? mMediaPlayer.isPlaying() : false;
        }

        public boolean isPaused() {
            return mIsPaused;
        }

        @Override
        public int getBufferPercentage() {
            return (mMediaPlayer != null) ? mCurrentBufferPercentage : 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        /**
         * Seeking is reported as unavailable to a controller, though seekTo is still used
         * internally to resume.
         */
        @Override
        public boolean canSeekBackward() {
            return false;
        }

        @Override
        public boolean canSeekForward() {
            return false;
        }

        @Override
        public int getAudioSessionId() {
            // 0 when no player exists.
            return (mMediaPlayer != null) ? mMediaPlayer.getAudioSessionId() : 0;
        }
    }
}
