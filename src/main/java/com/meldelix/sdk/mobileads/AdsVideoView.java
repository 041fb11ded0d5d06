/*
 * Extends ZAPVideoView with a progress indicator and an optional click-through button. When the
 * video loads, it sets up the ProgressIndicator from the video duration and, if click-through is
 * enabled, inflates the redirect layout. Each tap on the video then fades the button in and fades
 * it out again after CLICK_THROUGH_LENGTH, and pressing the button asks the delegate for a
 * redirect. Progress ticks reach the indicator only while playback is not paused. Completion,
 * pause and stop reach the indicator after the superclass has acted.
 */
package com.meldelix.sdk.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdContent.ProgressType;
import com.meldelix.sdk.zap.video.ZAPVideoView;
import com.meldelix.sdk.zap.video.ZAPVideoViewDelegate;

@SuppressLint("ViewConstructor")
public class AdsVideoView extends ZAPVideoView {

    static final String LOG_TAG = AdsVideoView.class.getSimpleName();

    /**
     * Milliseconds the button stays visible after a tap, used as the postDelayed delay.
     */
    private final long CLICK_THROUGH_LENGTH = 3000;

    private final boolean mClickThroughEnabled;
    private final String mClickThroughMessage;

    /**
     * Stays null unless click-through is enabled and the video has loaded.
     */
    RelativeLayout mButtonLayout;

    private Button mRedirectButton;

    private final ProgressType mProgressType;

    private final ProgressIndicator mProgressIndicator;

    public AdsVideoView(Context context,
            ZAPVideoViewDelegate videoDelegate,
            Uri videoUri, ProgressType progressType, boolean clickThroughEnabled, String clickThroughMessage) {
        super(context, videoDelegate, videoUri);
        mProgressIndicator = new ProgressIndicator();
        mProgressType = progressType;
        mClickThroughEnabled = clickThroughEnabled;
        mClickThroughMessage = clickThroughMessage;
    }

    private void initializeButtonLayout(){
        // Inflated with attachToRoot false so the RelativeLayout itself comes back, then added by
        // addView below. The layout and button ids are resolved by name at runtime.
        mButtonLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(AdResource.layout.redirect.id(getContext()), this, false);
        mRedirectButton = (Button) mButtonLayout.findViewById(AdResource.id.redirectButton.id(getContext()));
        mRedirectButton.setText(mClickThroughMessage);
        mRedirectButton.setTextColor(AdResource.color.navy_blue);

        // Hidden and non-clickable until a tap on the video reveals it.
        mButtonLayout.setVisibility(View.INVISIBLE);
        mButtonLayout.setClickable(false);

        addView(mButtonLayout);

        mRedirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View button ){
                //Notify that a redirect was requested
                if(mDelegate != null){
                    mDelegate.onRedirectRequested(AdsVideoView.this);
                }
            }
        });
    }

    @Override
    public void onVideoLoad() {
        // The indicator is set up from the loaded video's duration before the superclass handles
        // the load.
        mProgressIndicator.initialize(this, mProgressType, mVideoView.getDuration());
        if (mClickThroughEnabled) {
            //Initialize the button layout
            initializeButtonLayout();
            //Tapping on the video should show the button
            mVideoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AdLog.isEnabled()) {
                        AdLog.i(LOG_TAG, "Mraid Video clicked.");
                    }

                    //Animate the clickthrough button
                    Animation buttonFadeIn = AnimationUtils.loadAnimation(getContext(), AdResource.anim.fade_in.id(getContext()));
                    mButtonLayout.setVisibility(View.VISIBLE);
                    mButtonLayout.startAnimation(buttonFadeIn);
                    mButtonLayout.setClickable(true);

                    //Hide the button after the set delay
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AdLog.isEnabled()) {
                                AdLog.i(LOG_TAG, "Hiding redirect button");
                            }
                            //Animate hiding of the button
                            Animation buttonFadeOut = AnimationUtils.loadAnimation(getContext(), AdResource.anim.fade_out.id(getContext()));
                            mButtonLayout.startAnimation(buttonFadeOut);
                            mButtonLayout.setVisibility(View.INVISIBLE);
                            mButtonLayout.setClickable(false);
                        }
                    }, CLICK_THROUGH_LENGTH);
                }
            });
        }
        super.onVideoLoad();
    }

    @Override
    public void onVideoProgress(Runnable runnable, int mediaDurationMs) {
        // While paused, ticks still go to the superclass but leave the indicator unchanged.
        if (!mVideoView.isPaused()) {
            mProgressIndicator.update(mediaDurationMs);
        }
        super.onVideoProgress(runnable, mediaDurationMs);
    }

    @Override
    public void onVideoCompleted() {
        super.onVideoCompleted();
        mProgressIndicator.stop();
    }

    @Override
    public void pause() {
        super.pause();
        mProgressIndicator.pause();
    }

    @Override
    public void stop() {
        super.stop();
        mProgressIndicator.stop();
    }
}
