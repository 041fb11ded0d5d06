/*
 * Shares a finished drawing in the background, then either refreshes the share screen or closes
 * it. doShare collects the toggle states, caption, word, image file and drawing track from the
 * activity and packs them into a data map. It calls the share service and passes the returned id
 * on to publishFeedItem. doInBackground and onPostExecute only delegate to doShare and
 * onShareComplete.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.ShareService;
import com.meldelix.core.util.FileUtils;
import com.meldelix.draw2.ads.SMAdManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.ui.share.FreeDrawShareActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class LoadShareUsersTask extends ZAsyncTask<Void, Void, Void> {
    final FreeDrawShareActivity activity;

    public LoadShareUsersTask(FreeDrawShareActivity freeDrawShareActivity) {
        activity = freeDrawShareActivity;
    }

    protected Void doShare(Void... params) {
        activity.doneButton.setEnabled(false);
        boolean facebook = false, twitter = false,  bPublic = false, bGameShow= false;
        // With parental control active, every share flag stays false. The share then goes out as
        // private, because the !bPublic argument is true, and not to the game show.
        if (!FreeDrawShareActivity.isParentalControlActive(activity)) {
             facebook = FreeDrawShareActivity.getFacebookToggle(activity).isToggled();
             twitter = FreeDrawShareActivity.getTwitterToggle(activity).isToggled();
             bPublic = FreeDrawShareActivity.getPublicToggle(activity).isToggled();
             bGameShow = FreeDrawShareActivity.getGameShowToggle(activity).isToggled();
        }
        String word = (String) activity.shareData.get("word");
        // imagePath first holds the caption text, which is null when there is no caption field. It
        // is then reused for the image file path.
        String imagePath = null;
        if (activity.captionInput != null) {
            imagePath = activity.captionInput.getText().toString();
        }
        String caption = imagePath;
        imagePath = (String) activity.shareData.get("imagePath");
        byte[] imageData = (byte[]) activity.shareData.get("drawingTrack");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("something.sharing.facebook", Boolean.valueOf(facebook));
        data.put("something.sharing.twitter", Boolean.valueOf(twitter));
        data.put("shareToGameShow", Boolean.valueOf(bGameShow));
        data.put("something.sharing.public", Boolean.valueOf(bPublic));
        data.put("word", word);
        data.put("caption", caption);
        data.put("something.sharing.imagepath", imagePath);
        data.put("timestamp", ServerTimer.getInstance().getServerTime());
        byte[] imageBytes = null;
        try {
            // A null or unreadable path makes this throw. The catch leaves imageBytes null and the
            // map without an imageData entry.
            imageBytes = FileUtils.readFromFile(new File(imagePath));
            data.put("imageData", imageBytes);
        } catch (Exception e) {
            // an unreadable image file leaves the share without image bytes
        }
        // The track buffer is exactly the track's length, so a 1200-byte track gives capacity
        // 1200. Without a drawingTrack entry the capacity stays 0.
        ByteBuffer trackBuf = ByteBuffer.allocate(0);
        if (imageData != null) {
            trackBuf = ByteBuffer.allocate(imageData.length);
            trackBuf.put(imageData);
        }
        String interestingness = null;
        // interestingness stays null unless shareData holds a non-null feed map; its
        // interestingness value is cast to String.
        if (activity.shareData.containsKey("feed")) {
            Map<String, Object> stuff = (Map<String, Object>) activity.shareData.get("feed");
            if (stuff != null) {
                interestingness = (String) stuff.get("interestingness");
            }
        }
        ShareService instance = SomethingApplication.getSessionTracker().getShareService();

        // The private argument is the inverse of the public toggle. The data map repeats the word,
        // caption and flags, while the user ids, track buffer and interestingness go only as
        // separate arguments.
        long sessionId = instance.shareDrawing(word, caption, activity.selectedUserIds, trackBuf, !bPublic, bGameShow, interestingness, data);
        // The feed item receives the raw track bytes, the image file bytes (null if unread) and
        // the session id returned by the share call.
        activity.publishFeedItem(7, imageData, !bPublic, caption, word, sessionId, imageBytes);
        return null;
    }

    protected void onShareComplete(Void result) {
        // When ads are supported the screen stays open and is updated; otherwise it closes.
        if (SMAdManager.isSupported()) {
            FreeDrawShareActivity.updateSharing(activity);
        } else {
            activity.finish();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return doShare(voids);
    }

    @Override
    protected void onPostExecute(Void result) {
        onShareComplete(result);
    }
}
