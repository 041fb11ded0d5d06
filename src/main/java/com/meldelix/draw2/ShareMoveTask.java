/*
 * Submits a drawing move from ShareActivity and then moves the share screen on. The background
 * step reads the share toggles and the values in the activity's shareData map. It builds one
 * property map for the move, submits it through the match list model and publishes the feed item
 * directly. onPostExecute then updates the sharing screen when ads are supported, or otherwise
 * finishes the activity.
 */
package com.meldelix.draw2;

import com.meldelix.core.util.FileUtils;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.ui.share.ShareActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMoveTask extends ZAsyncTask<Void,Void,Void> {
	final ShareActivity activity;

	public ShareMoveTask(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		return submitShare(unused);
	}

	@Override
	protected void onPostExecute(Void res) {
		showAdThenFinish(res);
	}

	protected Void submitShare(Void... unused) {
		boolean facebook = false;
		boolean twitter = false;
		boolean publicShare = false;
		boolean gameshow = false;

		// While parental control is active, every share toggle stays false.
		if (!ShareActivity.isParentalControlActive(this.activity)) {
			facebook = ShareActivity.getFacebookToggle(this.activity).isToggled();
			twitter = ShareActivity.getTwitterToggle(this.activity).isToggled();
			publicShare = ShareActivity.getPublicToggle(this.activity).isToggled();
			gameshow = ShareActivity.getGameShowToggle(this.activity).isToggled();
		}

		@SuppressWarnings("unchecked")
		List<String> opponentList = (List<String>) this.activity.shareData.get("opponents");

		@SuppressWarnings("unchecked")
		Map<String, String> feed = (Map<String,String>)this.activity.shareData.get("feed");
		String imagePath = (String) this.activity.shareData.get("imagePath");
		String matchId = (String)this.activity.shareData.get("matchId");
		byte[] drawingTrack = (byte[]) this.activity.shareData.get("drawingTrack");
		@SuppressWarnings("unchecked")
		Map<String,Object> move = (Map<String, Object>) this.activity.shareData.get("move");
		@SuppressWarnings("unchecked")
		Map<String,Object> game = (Map<String, Object>) this.activity.shareData.get("game");
		// shareData must hold "endTurn", because the value is unboxed to a boolean.
		boolean endTurn = (Boolean) this.activity.shareData.get("endTurn");
		String shareType = (String) this.activity.shareData.get("type");
		String caption = (this.activity.captionInput != null ?
							this.activity.captionInput.getText().toString() : null);
		String shareWord = (String)this.activity.shareData.get("word");

		// Now, submit move
		long timestamp = ServerTimer.getInstance().getServerTime();

		Map<String,Object> moveProperties = new HashMap<String,Object>();
		moveProperties.put("something.sharing.type", shareType);
		moveProperties.put("something.sharing.facebook", facebook);
		moveProperties.put("something.sharing.twitter", twitter);
		moveProperties.put("shareToGameShow", gameshow);
		moveProperties.put("something.sharing.public", publicShare);
		moveProperties.put("word", shareWord);
		moveProperties.put("something.sharing.imagepath", imagePath);
		// The first opponent is the move's target, and the whole list, that opponent included,
		// goes under hideFromUserIds; the list must hold at least one id.
		moveProperties.put("opponentId", opponentList.get(0));
		moveProperties.put("hideFromUserIds", opponentList);
		moveProperties.put("caption",caption);
		moveProperties.put("timestamp", timestamp);
		moveProperties.put("drawingTrack", drawingTrack);

		if (feed != null) {
			moveProperties.put("feed", feed);
		}

		byte[] imageData = null;
		// If the image cannot be read, imageData stays null, the "imageData" key is left out and
		// the move is still submitted.
		try {
			imageData = FileUtils.readFromFile(new File(imagePath));
			moveProperties.put("imageData", imageData);
		} catch (Exception e) {
		}

		// Defaults to false when the setup values lack the flag.
		boolean addDelayedLike = MapUtils.getBoolean(DependencyManager.getInstance().getValuesFromSetup(), "game.enableLikeAfterTurn", false);
		if (addDelayedLike) {
			move.put("timestamp", timestamp);
		}

		Map<String,Object> gameProperties = new HashMap<String,Object>();
		// makeFeedCalls is false for the submission, and publishFeedItem below publishes the feed
		// item instead.
		gameProperties.put("makeFeedCalls",false);

		SomethingApplication.getDataManager().getMatchListModel().submitMove(matchId,
				drawingTrack, move, game, gameProperties, moveProperties, endTurn);

		// Passes the inverse of the public toggle together with the caption, the word, the
		// timestamp and the image bytes read above.
		this.activity.publishFeedItem(1, drawingTrack, !publicShare, caption, shareWord, timestamp, imageData);
		return null;
	}

	protected void showAdThenFinish(Void res) {
		if (SMAdManager.isSupported()) {
			ShareActivity.updateSharing(this.activity);
		} else {
			this.activity.finish();
		}
	}
}
