package com.meldelix.draw2;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.meldelix.draw2.activity.ShareDialogActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.HashMap;

/**
 * Builds and shows a Facebook feed dialog once publish permission is granted; a denial does
 * nothing. The caption credits either the current user or the item's author, and the picture is
 * the shown item's base image. The result goes to FeedDialogCompleteListener.
 */
class ShareFeedCallback implements FacebookPermissionListener {
    final ShareFeedRunnable shareRunnable;

    ShareFeedCallback(ShareFeedRunnable shareRunnable) {
        this.shareRunnable = shareRunnable;
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onGranted() {
        Bundle params = new Bundle();
        SMFeedItemVO originalItem = ShareDialogActivity.getFeedItem(shareRunnable.activity);
        // For an item that references another, the author, name and caption come from the
        // referenced item.
        if (originalItem.getReferenceItem() != null) {
            originalItem = originalItem.getReferenceItem();
        }
        SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(originalItem.getUserId());
        // Comparing ids while ignoring case picks the "by me" phrase when the author is the
        // signed-in user.
        boolean me = AppCredentials.SHARED_INSTANCE.getUserId().equalsIgnoreCase(user.getUserId());
        String sharePhrase = LanguageManager.getInstance().getStringById(R.string.package_share, R.string.key_share_share_text_by_me);
        if (!me) {
            HashMap<String, Object> map = new HashMap<String, Object>(1);
            String friendName = user.getDisplayName();
            // A null or empty display name falls back to the username.
            if (friendName == null || friendName.isEmpty()) {
                friendName = user.getUsername();
            }

            // The "friend,name" key is the placeholder that getFormattedStringById fills in the
            // by-person phrase.
            map.put("friend,name", LanguageManager.getInstance().toLanguageKey(friendName, true));
            sharePhrase = LanguageManager.getInstance().getFormattedStringById(R.string.package_share, R.string.key_share_share_text_by_person, map);
        }

        String metaWord = originalItem.getMetaWord();
        // The name param is set only for a non-empty meta word, so the dialog otherwise gets none.
        if (metaWord != null && !metaWord.isEmpty()) {
            params.putString("name", metaWord);
        }
        params.putString("caption", sharePhrase);
        // The picture comes from the shown item, not the referenced item used for the caption.
        params.putString("picture", ShareDialogActivity.getFeedItem(shareRunnable.activity).getBaseImageUrl());
        WebDialog.FeedDialogBuilder build = new WebDialog.FeedDialogBuilder(shareRunnable.activity, Session.getActiveSession(), params);
        // Passing this lets the complete listener reach the activity through shareRunnable.
        WebDialog feedDialog = build.setOnCompleteListener(new FeedDialogCompleteListener(this)).build();
        feedDialog.show();
    }
}
