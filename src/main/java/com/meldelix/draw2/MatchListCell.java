/*
 * A list row that shows one match. The layout is inflated once, then bindMatch fills the opponent
 * name, streak ribbon, action line, time, accessory icon, nudge and resign controls, profile image
 * and click listeners from an SMMatchVO. Rows are reused, so each bind sets the visibility of
 * these controls and their listeners itself instead of relying on earlier state. A long-press
 * swaps the nudge, ribbon and accessory for a resign button. Profile bitmaps come back through
 * onBitmapLoaded, which posts them to the main looper, and BitmapSetRunnable drops a bitmap if the
 * cell has since been rebound.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMUserNameTextView;

import java.util.HashMap;
import java.util.Map;

public class MatchListCell extends RelativeLayout implements BitmapCallback {

    private static final String TAG = MatchListCell.class.getSimpleName();
    /**
     * When false, refreshSwipeState does nothing. bindMatch sets it false for suggested matches,
     * and TurnsAdapter sets it false for its rows.
     */
    private boolean resigningEnabled = true;
    /**
     * Tracks which background is set, so bindMatch calls setBackgroundResource only when it
     * switches. True means cell_solo_100_background, the one initViews sets; false means
     * cell_solo_100, used for random matches.
     */
    private boolean showDefaultBackground = true;
    private TextView actionText;
    private TextView timeText;
    private ImageView accessoryImage;
    private SMUserNameTextView userNameText;
    private View nudgeView;
    private TextView streakRibbonText;
    private View resignView;

    /**
     * Package-visible so BitmapSetRunnable can set the loaded bitmap on it.
     */
    ImageView playerImage;

    //cached stuff
    SMMatchVO match;
    /**
     * The first opponent other than the signed-in user. BitmapSetRunnable uses it to look up the
     * cached user, and the click listener uses it to open that user's profile.
     */
    String opponentId;
    private SMUserVO opponentUser;
    private ViewGroup container;

    /**
     * Passed to getDrawableOrCached on each bind.
     */
    private boolean flinging;

    public MatchListCell(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates turn_list_cell into this view and caches the child views. The fixed height from
     * turn_list_cell_height is set with AbsListView.LayoutParams, the kind a list row needs.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.turn_list_cell,
                this);

        float height = getResources()
                .getDimension(R.dimen.turn_list_cell_height);
        this.setLayoutParams(new AbsListView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) height));

        this.setClipToPadding(false);

        this.setBackgroundResource(R.drawable.cell_solo_100_background);

        userNameText = (SMUserNameTextView) this.findViewById(R.id.title_text);
        actionText = (TextView) this.findViewById(R.id.game_action_text);
        timeText = (TextView) this.findViewById(R.id.game_time_text);
        playerImage = (ImageView) this
                .findViewById(R.id.game_player_imageview);

        streakRibbonText = (TextView) this
                .findViewById(R.id.streak_ribbon_text);

        nudgeView = this.findViewById(R.id.game_nudge);

        resignView = this.findViewById(R.id.game_resign);
        accessoryImage = (ImageView) this
                .findViewById(R.id.turn_list_cell_accessory_imageview);

        container = (ViewGroup) this.findViewById(R.id.container);
    }

    /**
     * Toggles the resign button. If it is hidden, it is shown and the ribbon, nudge and accessory
     * are hidden, and a delete swipe is logged. Otherwise it is hidden and the others are restored
     * as bindMatch sets them: a pending nudge shows only the nudge button, and no nudge shows the
     * ribbon and accessory.
     */
    public void refreshSwipeState() {
        if (resigningEnabled) {
            if (resignView.getVisibility() == View.INVISIBLE) {
                streakRibbonText.setVisibility(View.INVISIBLE);
                resignView.setVisibility(View.VISIBLE);
                nudgeView.setVisibility(View.INVISIBLE);
                accessoryImage.setVisibility(View.INVISIBLE);
                AnalyticsTracker.getInstance().logFlowSimple("delete",
                        "swipe", "", "");
            } else {
                resignView.setVisibility(View.INVISIBLE);
                // Requires a bound match, so this is only reached after bindMatch.
                boolean shouldNudge = match.shouldNudge();
                nudgeView.setVisibility(shouldNudge ? View.VISIBLE
                        : View.INVISIBLE);
                streakRibbonText.setVisibility(!shouldNudge ? View.VISIBLE
                        : View.INVISIBLE);
                accessoryImage.setVisibility(shouldNudge ? View.INVISIBLE
                        : View.VISIBLE);
            }
        }
    }

    public void setResigningEnabled(boolean enabled) {
        resigningEnabled = enabled;
    }

    /**
     * Binds without the nudge animation.
     */
    public void setupForMatch(SMMatchVO matchVO) {

        bindMatch(matchVO, false);

    }

    /**
     * With animate true and no nudge pending, as NudgeClickListener calls it right after a nudge,
     * the bind plays the shake and fade instead of setting the nudge and ribbon visibility
     * directly.
     */
    public void bindMatch(SMMatchVO matchVO, boolean animate) {

        this.match = matchVO;
        opponentId = match.firstOpponentOf(AppCredentials.mGetUserId());

        setResigningEnabled(!match.isSuggested());

        // This may be null if the user is not cached. The name then stays blank and no profile
        // image is requested.
        opponentUser = SomethingApplication.getDataManager().getUserCacheModel()
                .getCachedUser(opponentId);

        // Random matches show a localized placeholder instead of a user name: one text while still
        // a suggestion, another once created. clearBadge removes a badge left from the row's
        // earlier match.
        if (match.isRandom()) {
            if (match.isSuggested()) {
                userNameText
                        .setText(LanguageManager.getInstance()
                                .getStringById(
                                        R.string.package_matchlist,
                                        R.string.key_matchlist_random_user_suggested));
                userNameText.clearBadge();

            } else {
                userNameText
                        .setText(LanguageManager.getInstance()
                                .getStringById(
                                        R.string.package_matchlist,
                                        R.string.key_matchlist_random_opponent));

                userNameText.clearBadge();
            }

        } else if (opponentUser != null) {
            userNameText.setUserVO(opponentUser);
        } else {
            // Clearing both the text and the badge keeps a reused row from showing the previous
            // opponent.
            userNameText.setText("");
            userNameText.clearBadge();
        }

        if (match.isSuggested()) {
            streakRibbonText.setText("+");
        } else {

            int streak = match.getCurrentStreak();

            // The ribbon never shows less than 1, so a streak of 0 or -2 displays as 1.
            if (streak <= 0) {
                streak = 1;
            }

            streakRibbonText.setText(String.valueOf(streak));
        }

        boolean shouldNudge = match.shouldNudge();
        boolean isResigned = match.isResigned();
        boolean isSending = match.isSending();

        // setup the main action line
        String actionString = LanguageManager.getInstance().getStringById(
                R.string.package_matchlist,
                R.string.key_matchlist_their_turn_message);

        // The first match wins, in this order: suggestion, resigned, sending, nudge, my turn to
        // draw, my turn to guess. If none applies, the their-turn text set above stays. For
        // example, a resigned match that also should be nudged shows the resigned text.
        if (match.isSuggested()) {

            if (match.isRandom()) {
                actionString = LanguageManager
                        .getInstance()
                        .getStringById(
                                R.string.package_matchlist,
                                R.string.key_matchlist_random_user_suggested_description);
            } else {
                actionString = LanguageManager
                        .getInstance()
                        .getStringById(
                                R.string.package_matchlist,
                                R.string.key_matchlist_user_suggested_description);
            }
        } else if (isResigned) {
            actionString = LanguageManager.getInstance().getStringById(
                    R.string.package_matchlist, R.string.key_matchlist_resigned);
        } else if (isSending) {
            actionString = LanguageManager.getInstance().getStringById(
                    R.string.package_matchlist, R.string.key_matchlist_sending);
        } else if (shouldNudge) {
            actionString = LanguageManager
                    .getInstance()
                    .getStringById(
                            R.string.package_matchlist,
                            R.string.key_matchlist_remind_to_play);
        } else if (match.isMyTurnToDraw()) {
            actionString = LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_your_turn_to_draw);
        } else if (match.isMyTurnToGuess()) {
            actionString = LanguageManager.getInstance().getStringById(R.string.package_matchlist, R.string.key_matchlist_your_turn_to_guess);
        }

        actionText.setText(actionString);

        // Reset on every bind, because the nudge branch below may hide it.
        timeText.setVisibility(View.VISIBLE);

        // For a pending nudge, the formatted age fills the timestamp argument of its_been_a_while,
        // and a mod timestamp of zero or less hides the line. In every other state the timestamp
        // is formatted directly, even when it is zero.
        if (shouldNudge) {
            if (match.getModTimestamp() > 0) {
                String timeStr = TimeAgoFormatter.formatTimeAgo(match
                        .getModTimestamp());
                Map<String, Object> add = new HashMap<String, Object>();
                add.put("timestamp", timeStr);
                timeStr = LanguageManager.getInstance().getFormattedStringById(
                        R.string.package_matchlist,
                        R.string.key_matchlist_its_been_a_while, add);
                timeText.setText(timeStr);
            } else {
                timeText.setVisibility(View.GONE);
            }
        } else {
            timeText.setText(TimeAgoFormatter.formatTimeAgo(match
                    .getModTimestamp()));
        }

        // Hidden on every bind, so an open resign button does not carry over to the next match
        // shown in this row.
        resignView.setVisibility(View.INVISIBLE);

        // The nudge button starts visible and the ribbon is set visible, while the accessory stays
        // hidden; playNudgeAnimation then fades the ribbon in and the nudge button out.
        if (!shouldNudge && animate) {

            nudgeView.setVisibility(View.VISIBLE);
            streakRibbonText.setVisibility(View.VISIBLE);
            accessoryImage.setVisibility(View.INVISIBLE);
            playNudgeAnimation();
        } else {

            // Stops any earlier shake or fades first. The fades use fillAfter, so without this a
            // reused row could keep the nudge at its faded alpha or the ribbon at its final alpha.
            streakRibbonText.clearAnimation();
            nudgeView.clearAnimation();
            clearAnimation();

            nudgeView.setVisibility(shouldNudge ? View.VISIBLE
                    : View.INVISIBLE);
            streakRibbonText.setVisibility(shouldNudge ? View.INVISIBLE
                    : View.VISIBLE);
            accessoryImage.setVisibility(shouldNudge ? View.INVISIBLE
                    : View.VISIBLE);
        }

        // if the match has been resigned turn the accessory to an X
        int imageResId = isResigned ? R.drawable.cell_close
                : R.drawable.cell_cheveron;
        accessoryImage.setImageResource(imageResId);

        if (shouldNudge) {
            // Cleared otherwise, so a reused row keeps no nudge listener bound to its previous
            // match.
            nudgeView.setOnClickListener(new NudgeClickListener(this, match));
        } else {
            nudgeView.setOnClickListener(null);
        }

        // The resign listener is always rebound to this match, even when the button is hidden.
        resignView.setOnClickListener(new ResignClickListener(this, match));

        // A random suggestion gets the random-match icon. A cached opponent gets a drawable from
        // the bitmap manager, keyed by opponentId, with dummy_default_profile_0 as the default and
        // this cell as the callback. Otherwise null clears the previous image.
        Drawable imageToSet = null;
        if (match.isRandom() && match.isSuggested()) {

            imageToSet = this.getResources().getDrawable(R.drawable.newgame_icon_randommatch);

        } else if (opponentUser != null) {
            imageToSet = SomethingApplication.getBitmapManager().getDrawableOrCached(opponentId,
                    this, R.drawable.dummy_default_profile_0, flinging);
        }

        playerImage.setImageDrawable(imageToSet);

        // For random matches, only a suggestion is tappable, long-press is removed, the accessory
        // is hidden even if it was shown above, and the background switches to cell_solo_100.
        // Other matches restore the default background and get both tap and long-press listeners.
        if (match.isRandom()) {
            if (match.isSuggested()) {
                setOnClickListener(new RandomMatchClickListener(this));
            } else {
                setOnClickListener(null);
            }
            setOnLongClickListener(null);
            accessoryImage.setVisibility(View.INVISIBLE);
            if (showDefaultBackground) {
                this.setBackgroundResource(R.drawable.cell_solo_100);
                showDefaultBackground = false;
            }
        } else {
            if (!showDefaultBackground) {
                this.setBackgroundResource(R.drawable.cell_solo_100_background);
                showDefaultBackground = true;
            }
            setOnClickListener(new MatchClickListener(this, match));
            // isResigned is captured now, so a long-press on a resigned match is not consumed and
            // does not open the resign button.
            setOnLongClickListener(new MatchLongClickListener(this, isResigned));
        }
    }

    private void playNudgeAnimation() {
        // shake the cell after a nudge, then fade the streak in and the nudge button out
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // The shake distance is 4 dp in pixels; at density 2 that is 8 px, so the shake swings
        // between -8 and 8.
        float amount = 4 * metrics.density;

        TranslateAnimation back = new TranslateAnimation(0, -amount, 0, 0);
        back.setDuration(10);

        TranslateAnimation start = new TranslateAnimation(-amount, amount, 0, 0);
        start.setDuration(20);
        start.setStartOffset(back.getDuration());
        start.setRepeatMode(Animation.REVERSE);
        start.setRepeatCount(3);

        TranslateAnimation end = new TranslateAnimation(amount, 0, 0, 0);
        end.setDuration(10);
        // With back lasting 10 ms and start lasting 20 ms with a repeat count of 3, end starts at
        // 10 + 20 * 3 * 2 = 130 ms and finishes at 140 ms.
        end.setStartOffset(start.getStartOffset() + (start.getDuration() * start.getRepeatCount() * 2));

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(back);
        animSet.addAnimation(start);
        animSet.addAnimation(end);

        SMMatchVO matchVO = this.match;

        animSet.setAnimationListener(new NudgeAnimationListener(this, matchVO));
        this.startAnimation(animSet);

        // play the fade in animation after the move is complete
        long waitTime = end.getStartOffset() + end.getDuration() + 10;

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(1000);
        // fillAfter keeps the ribbon opaque and the nudge button at .01 alpha after the fades,
        // until bindMatch clears the animations.
        fadeIn.setFillAfter(true);
        fadeIn.setStartOffset(waitTime);
        streakRibbonText.startAnimation(fadeIn);

        AlphaAnimation fadeOut = new AlphaAnimation(1, .01F);
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);
        fadeOut.setStartOffset(waitTime);
        nudgeView.startAnimation(fadeOut);
    }

    /**
     * The view is touched only on the main looper. userId is handed over as the key that
     * BitmapSetRunnable compares before setting the image.
     */
    @Override
    public void onBitmapLoaded(final Bitmap bm, String userId) {

        new Handler(Looper.getMainLooper())
                .post(new BitmapSetRunnable(this, userId, bm));
    }

    /**
     * Does nothing, so whatever drawable bindMatch set stays in place.
     */
    @Override
    public void onBitmapFailed(String key) {

    }

    /**
     * Always false, so this cell never asks the bitmap manager for a thumbnail.
     */
    @Override
    public boolean wantsThumbnail() {

        return false;
    }

    /**
     * The new value takes effect only at the next bindMatch; an image already requested is not
     * affected.
     */
    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
    }
}
