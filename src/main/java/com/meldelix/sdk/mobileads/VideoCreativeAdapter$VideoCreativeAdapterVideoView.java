/*
 * Plays an ad's video payload in a SurfaceView through a MediaPlayer and serves MediaController
 * through the MediaPlayerControl methods. The constructor passes this view and the adapter to a
 * surface callback and a touch listener, then calls initializeMediaPlayer() without a holder. That
 * call builds and asynchronously prepares the player only when the adapter allows early
 * preparation, and a later call with a holder attaches the display. Playback begins only in
 * start(), once a request from shouldStart() or pause() is pending, the player is prepared, the
 * surface exists and is shown, and the surface matches the video size.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.io.IOException;

class VideoCreativeAdapter$VideoCreativeAdapterVideoView extends SurfaceView
  implements MediaController.MediaPlayerControl
{
  int mCurrentBufferPercentage;
  int mDuration;
  MediaPlayer mMediaPlayer;
  final VideoCreativeAdapter adapter;
  /**
   * Pending start request: set by shouldStart() and pause(), cleared when start() begins playback
   * or release() drops the player.
   */
  private boolean mShouldStart = false;
  int mSurfaceHeight = 0;
  boolean mSurfaceCreated = false;
  int mSurfaceWidth = 0;
  boolean mWasPrepared;
  final String VIEW_LOG_TAG = VideoCreativeAdapter$VideoCreativeAdapterVideoView.class.getSimpleName();
  boolean mHasLoaded = true;
  /**
   * Millisecond position saved by pause(). start() seeks to it when it is positive, seekTo()
   * clears it, and getCurrentPosition() reports it while the player is unprepared.
   */
  private int mPausedPosition;
  int mVideoHeight = 0;
  int mVideoWidth = 0;

  public VideoCreativeAdapter$VideoCreativeAdapterVideoView(VideoCreativeAdapter creativeAdapter, Context context)
  {
    super(context);
    this.adapter = creativeAdapter;
    this.adapter.mIsPaused = false;
    this.mWasPrepared = false;
    this.mPausedPosition = 0;
    this.mDuration = 0;
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
    // 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS, the surface type older Android versions need
    // for MediaPlayer video output.
    getHolder().setType(3);
    getHolder().addCallback(new VideoCreativeAdapterVideoViewSurfaceCallback(this, creativeAdapter));
    setOnTouchListener(new VideoCreativeAdapterVideoViewTouchListener(this, creativeAdapter));
    initializeMediaPlayer(context, null);
  }

  // Keeps the video's aspect ratio within the measured bounds.
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = resolveAdjustedSize(this.mVideoWidth, widthMeasureSpec);
    int height = resolveAdjustedSize(this.mVideoHeight, heightMeasureSpec);
    if ((this.mVideoWidth > 0) && (this.mVideoHeight > 0))
    {
      // Cross-multiplying compares aspect ratios without division. For a 1920x1080 video in exact
      // 1000x1000 bounds, 1920000 > 1080000, so height becomes 1080*1000/1920 = 562 after integer
      // division.
      if (this.mVideoWidth * height > this.mVideoHeight * width)
        height = this.mVideoHeight * width / this.mVideoWidth;
      else if (this.mVideoWidth * height < this.mVideoHeight * width)
        width = this.mVideoWidth * height / this.mVideoHeight;
    }
    setMeasuredDimension(width, height);
  }

  private int resolveAdjustedSize(int desiredSize, int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    switch (mode)
    {
    // -2147483648 is MeasureSpec.AT_MOST, which caps the desired size: 1920 against a limit of
    // 1080 gives 1080.
    case -2147483648:
      desiredSize = Math.min(desiredSize, size);
      break;
    // 1073741824 is MeasureSpec.EXACTLY, which overrides the desired size; UNSPECIFIED keeps it.
    case 1073741824:
      desiredSize = size;
      break;
    default:
      break;
    }
    return desiredSize;
  }

  final void initializeMediaPlayer(Context context, SurfaceHolder surfaceHolder)
  {
    if ((!this.adapter.canPrepareEarly()) && (surfaceHolder == null))
      return;
    if (this.mMediaPlayer != null)
    {
      // An existing player only gets the new surface attached; it is never rebuilt or prepared
      // again here.
      if (surfaceHolder != null)
      {
        this.mMediaPlayer.setScreenOnWhilePlaying(true);
        this.mMediaPlayer.setDisplay(surfaceHolder);
      }
      return;
    }
    if (AdLog.isEnabled())
      AdLog.d(this.VIEW_LOG_TAG, "Initializing Media Player");
    this.mMediaPlayer = new MediaPlayer();
    this.mMediaPlayer.setLooping(false);
    // 3 is AudioManager.STREAM_MUSIC.
    this.mMediaPlayer.setAudioStreamType(3);
    try
    {
      this.mMediaPlayer.setDataSource(context, Uri.parse(this.adapter.mContent.getPayload()));
    }
    catch (IOException e)
    {
      if (AdLog.isEnabled())
        AdLog.e(this.VIEW_LOG_TAG, "Unable to set video URI: " + e.getMessage());
      // Releasing leaves mMediaPlayer null, so a later call builds a fresh player.
      release();
      return;
    }
    this.mMediaPlayer.setOnCompletionListener(new VideoCreativeAdapterVideoViewCompletionListener(this, context));
    this.mMediaPlayer.setOnErrorListener(new VideoCreativeAdapterVideoViewErrorListener(this));
    this.mMediaPlayer.setOnPreparedListener(new VideoCreativeAdapterVideoViewPreparedListener(this));
    this.mMediaPlayer.setOnVideoSizeChangedListener(new VideoCreativeAdapterVideoViewSizeChangedListener(this));
    this.mMediaPlayer.setOnBufferingUpdateListener(new VideoCreativeAdapterVideoViewBufferingUpdateListener(this));
    if (surfaceHolder != null)
    {
      this.mMediaPlayer.setDisplay(surfaceHolder);
      this.mMediaPlayer.setScreenOnWhilePlaying(true);
    }
    try
    {
      // Returns at once. Until mWasPrepared is true, isInitialized() is false and start(),
      // seekTo() and isPlaying() leave the player alone.
      this.mMediaPlayer.prepareAsync();
    }
    catch (IllegalStateException e)
    {
      release();
    }
  }

  final void shouldStart()
  {
    if (this.mMediaPlayer != null)
    {
      this.mShouldStart = true;
      // If start()'s conditions don't hold yet, the flag stays set and a later start() call begins
      // playback.
      start();
    }
  }

  public void start()
  {
    // Both video dimensions must equal the surface's unless either is still 0, so a 640x360 video
    // waits while the surface is 1080x1920.
    if ((this.mShouldStart) && (this.mMediaPlayer != null) && (!this.mMediaPlayer.isPlaying()) && (this.mSurfaceCreated) && (isShown()) && (this.mWasPrepared) && ((this.mVideoWidth == 0) || (this.mVideoHeight == 0) || ((this.mVideoWidth == this.mSurfaceWidth) && (this.mVideoHeight == this.mSurfaceHeight))))
    {
      if (this.mPausedPosition > 0)
      {
        AdLog.d(this.VIEW_LOG_TAG, "seeking to " + this.mPausedPosition + " because we were paused");
        seekTo(this.mPausedPosition);
      }
      this.mMediaPlayer.start();
      this.mShouldStart = false;
    }
  }

  public void pause()
  {
    if (isPlaying())
    {
      this.mPausedPosition = this.mMediaPlayer.getCurrentPosition();
      this.mMediaPlayer.pause();
      this.mShouldStart = true;
      this.adapter.mIsPaused = true;
    }
  }

  final void release()
  {
    // reset() runs only on a prepared player, while release() runs on any existing player and
    // clears both flags; with no player the call does nothing.
    if (isInitialized())
      this.mMediaPlayer.reset();
    if (this.mMediaPlayer != null)
    {
      this.mMediaPlayer.release();
      this.mMediaPlayer = null;
      this.mShouldStart = false;
      this.mWasPrepared = false;
    }
  }

  public void stopPlayback()
  {
    if (isInitialized())
      this.mMediaPlayer.stop();
    release();
  }

  final boolean isInitialized()
  {
    return (this.mMediaPlayer != null) && (this.mWasPrepared);
  }

  public int getDuration()
  {
    return this.mDuration;
  }

  public int getCurrentPosition()
  {
    // After completion the full duration is reported, so a controller shows the end.
    if (this.adapter.mHasCompleted)
      return this.mDuration;
    if (isInitialized())
      return this.mMediaPlayer.getCurrentPosition();
    return this.mPausedPosition;
  }

  public void seekTo(int position)
  {
    if (isInitialized())
    {
      this.mMediaPlayer.seekTo(position);
      this.mPausedPosition = 0;
    }
  }

  public boolean isPlaying()
  {
    if (isInitialized())
      return this.mMediaPlayer.isPlaying();
    return false;
  }

  public int getBufferPercentage()
  {
    if (this.mMediaPlayer != null)
      return this.mCurrentBufferPercentage;
    return 0;
  }

  public int getAudioSessionId()
  {
    if (this.mMediaPlayer != null)
      return this.mMediaPlayer.getAudioSessionId();
    return 0;
  }

  public boolean canPause()
  {
    return true;
  }

  /**
   * MediaController is told seeking is unsupported in both directions, while seekTo() still serves
   * resuming after pause().
   */
  public boolean canSeekBackward()
  {
    return false;
  }

  public boolean canSeekForward()
  {
    return false;
  }
}
