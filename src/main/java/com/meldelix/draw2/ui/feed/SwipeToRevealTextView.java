/*
 * Custom layout that shows text under a covering view, which the user can drag sideways or fling
 * to the right to uncover. Dragging shifts the cover by changing its margins. A rightward fling
 * animates the cover off to the right and logs one analytics event per covering. Whether a feed
 * item is revealed or covered is kept per item URI in the static map
 * SocialFeedFragment.flagsByKey: setFeedItem reads that state back, and markRevealed and
 * markCovered write it.
 */
package com.meldelix.draw2.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.SocialFeedFragment;
import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.SwipeTouchListener;
import com.meldelix.draw2.FadeOutAnimationListener;
import com.meldelix.draw2.SwipeAnimationListener;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

public class SwipeToRevealTextView extends RelativeLayout implements GestureDetector.OnGestureListener {

	private View slidingView;
	private TextView hiddenText;
	
	private GestureDetector gestureDetector;
	
	private SMFeedItemVO feedItem;
	
	private String uri;
	/**
	 * Set once an analytics event has been logged, and cleared by markCovered, so a covered view
	 * logs at most one event.
	 */
	private boolean revealTracked = false;

	// Accessors used by the animation listeners
	public static View getSlidingView(SwipeToRevealTextView view) {
		return view.slidingView;
	}

	public static void setMargins(SwipeToRevealTextView view, View target, int leftMargin) {
		view.setMargins(target, leftMargin);
	}
	
	public SwipeToRevealTextView(Context context) {
		super(context);
		init();
	}

	public SwipeToRevealTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeToRevealTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.swipe_to_reveal, this);
		
		this.hiddenText = (TextView) findViewById(R.id.hidden_text);
		this.slidingView = findViewById(R.id.sliding_view);
		this.revealTracked = false;
		this.gestureDetector = new GestureDetector(getContext(), this);
		// The touch listener is attached to the text view underneath, not to this layout.
		hiddenText.setOnTouchListener(new SwipeTouchListener(this));
	}
	
	/**
	 * Returns true only when a fade was started; if the cover is already INVISIBLE or GONE,
	 * nothing happens and false is returned.
	 */
	public boolean animateHide() {
		// Fade out the sliding view if it is showing
		if (slidingView.getVisibility() == View.VISIBLE) {
            AlphaAnimation fadeOutAnimation = new AlphaAnimation( 1.0f, 0.0f );
            fadeOutAnimation.setDuration(350L);
            fadeOutAnimation.setAnimationListener(new FadeOutAnimationListener(this));
            slidingView.startAnimation(fadeOutAnimation);
            return true;
         } 
		return false;
	}
	
    /**
     * feedItem must be non-null, since its URI is read at once. A URI missing from flagsByKey
     * counts as covered. A null URI leaves the current visibility untouched, and later mark calls
     * then skip the map.
     */
    public void setFeedItem(final SMFeedItemVO feedItem) {
        this.feedItem = feedItem;
        this.uri = feedItem.getUri();
        
        if (this.uri != null) {
            // look up a flag and set it accordingly
            if (SocialFeedFragment.flagsByKey.containsKey(uri) && SocialFeedFragment.flagsByKey.get(uri)) {
                markRevealed();
            } else {
                markCovered();
            }
        }
    }
	
	public void setText(String plainText) {
		hiddenText.setText(plainText);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	/**
	 * Reads feedItem.getTrackKey(), so setFeedItem must have run before the first rightward fling.
	 */
	private synchronized void trackScratchOff() {
	    if (!revealTracked) {
    	    // only track this event once until the view is covered again
    	    revealTracked = true;
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.logFlowSimple("drawing", "", "scratched_off", feedItem.getTrackKey());
	    }
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Positive velocityX means a fling to the right; leftward flings are still consumed by the
		// true return but do nothing.
		if (velocityX > 0f) {
			// dragged to the right, temporarily reveal
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
			// Slides from the cover's current left margin to 1000 dp, converted to pixels, over
			// 700 ms, asking the listener to keep the end position.
			TranslateAnimation animation = createSlideAnimation(params.leftMargin, UiUtils.dpToPx(getContext(), 1000), 700, true);
	        slidingView.startAnimation(animation);
	        
	        trackScratchOff();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// do nothing
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingView
				.getLayoutParams();
		// GestureDetector gives distanceX as previous minus current x, so a 12 px drag to the
		// right arrives as -12 and becomes +12 here.
		int improvement = (int) (-1.0f * distanceX);
		int reflection = improvement * -1;
		// Moves are applied only if the left margin stays above zero: with leftMargin 5 and a -8
		// step the result would be -3, so the step is dropped. Moving rightMargin by the opposite
		// amount shifts the cover without changing its width.
		if ((params.leftMargin + improvement) > 0) {
			params.leftMargin += improvement;
			params.rightMargin += reflection;
			slidingView.setLayoutParams(params);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// do nothing
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// do nothing
		return false;
	}
	
	private TranslateAnimation createSlideAnimation(int from, int to, int duration, boolean retainPosition) {
        // TranslateAnimation offsets are relative to the view's current place, so the distance is
        // to minus from; for example from 40 to 2000 moves 1960 px.
        TranslateAnimation animation = new TranslateAnimation(0,to-from, 0, 0);
		animation.setDuration(duration);
        animation.setAnimationListener(new SwipeAnimationListener(this, to, retainPosition));
        return animation;
	}
	
	private void setMargins(View view, int leftMargin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = leftMargin;
		// Right margin mirrors the left one (leftMargin 120 gives rightMargin -120), so the view
		// keeps its width while shifting.
		params.rightMargin = leftMargin * -1;
		view.setLayoutParams(params);
		view.requestLayout();
	}

	public void markRevealed() {
		// hide it
		slidingView.setVisibility(View.INVISIBLE);
		if (uri != null) {
            SocialFeedFragment.flagsByKey.put(uri, true);
		}
	}
	
	public void markCovered() {
		// show it
		slidingView.setVisibility(View.VISIBLE);
		// Resetting this lets the next reveal of the same view be logged again; markRevealed does
		// not touch it.
		revealTracked = false;
		if (uri != null) {
            SocialFeedFragment.flagsByKey.put(uri, false);
		}
	}
}
