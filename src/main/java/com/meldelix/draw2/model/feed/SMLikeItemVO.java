/*
 * Toggles or sets the current user's like on a feed item and spreads the result through the app.
 * The public methods pick the item or URI, the like or unlike action, sound, toast and analytics,
 * then hand off to likeFeedItemImpl. That method sends the like flags to the feed service, updates
 * every cached copy of the item (or the property model when none is cached), writes the registered
 * models locally and may post a totalLikes change.
 */
package com.meldelix.draw2.model.feed;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.AudioPaths;
import com.meldelix.draw2.CustomToast;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.UserPropertyUpdateEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SMLikeItemVO {
	
    private static final String LOG_TAG = SMLikeItemVO.class.getSimpleName();
    /**
     * Meta word sent to analytics when the item or drawing has no word of its own, whether it is
     * null or empty.
     */
    private static final String FREE_DRAW = "free_draw";
    
    /**
     * liking a feed item will like/unlike the feed item.
     *
     * @param feedItemVO the feed item being liked.
     * @param location the location where the feed was liked.
     * @return the final state of like. TRUE == liked; FALSE == unliked.
     */
    public static boolean likeFeedItem(SMFeedItemVO feedItemVO, String location) {
        SMFeedItemVO workingItem = feedItemVO;
        
        // When the item defers to its reference item and one exists, the like is applied to that
        // reference item instead.
        if ((workingItem.shouldUseReferenceItem()) && (workingItem.getReferenceItem() != null)) {
            workingItem = workingItem.getReferenceItem();
        }
        
        final String metaWord;
        String tempMetaWord = workingItem.getMetaWord();
        if (tempMetaWord == null || tempMetaWord.isEmpty()) {
            metaWord = FREE_DRAW;
        } else {
            metaWord = tempMetaWord;
        }

        // actual values.
        final String action;
        final String audioPath;
        final int audioIcon;
        final String audioMsg;
        // Stays true unless the item was already liked, so the return value is the state after the
        // toggle.
        boolean finalState = true;

        // Already liked means this call unlikes; otherwise it likes.
        if (workingItem.isLikedByMe()) {
            // unlike and set finalState to unliked
            workingItem.setLike(false);
            audioMsg = LanguageManager.getInstance().getStringById(R.string.package_feed, R.string.key_feed_unliked);
            audioPath = AudioPaths.UNLIKE_SOUND;
            action = "unlike";
            audioIcon = R.drawable.icon_unlikeblueheart;
            finalState = false;

        } else {
            // like and set finalState to liked
            workingItem.setLike(true);
            audioMsg = LanguageManager.getInstance().getStringById(R.string.package_feed, R.string.key_feed_liked);
            audioPath = AudioPaths.LIKE_SOUND;
            action = "like";
            audioIcon = R.drawable.icon_pinkheart;
        }

        //set up for inner class
        final String audioMsgFinal = audioMsg;
        final String audioPathFinal = audioPath;
        final int audioIconFinal = audioIcon;

        //prebake trackKey
        final String trackKey = workingItem.getTrackKey();
        
        // A Handler on the main looper posts the sound and toast to the main thread, whatever
        // thread this method is called from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SomethingApplication.getAudioManager().playEffectIfEnabled(audioPathFinal);
                SomethingApplication.getSyncManager().show(CustomToast.create(audioIconFinal, audioMsgFinal));
            }
        });
        
        // Analytics fields go in this order: location, meta word, "like" or "unlike", track key.
        AnalyticsTracker.getInstance().logFlow(new String[]{location, metaWord, action, trackKey});
        
        // Work on a copy of the current likes.
        List<String> likes = new ArrayList<String>(workingItem.getMyLikes());
        
        // The item is passed as an object here, not as a URI, so the implementation can also
        // update the like counter.
        likeFeedItemImpl(workingItem, likes);
        return finalState;
    }

    /**
     * likeFeed likes the drawing identified by owner and drawing id.
     * 
     * @param ownerId the owner id of the drawing.
     * @param drawingVoId the drawing id.
     * @param otherWord the drawing word.
     * @param location the location where the drawing was liked.
     * @return true.
     */
    public static boolean likeFeed(String ownerId, long drawingVoId, String otherWord, String location) {
        // Same fallback as likeFeedItem: an empty or null word becomes FREE_DRAW.
        final String metaWord;
        if ((otherWord != null) && (!otherWord.isEmpty())) {
            metaWord = otherWord;
        } else {
            metaWord = FREE_DRAW;
        }
        // The URI and track key are built from the owner and drawing id, so no cached item object
        // is needed.
        String uri = SMFeedItemVO.generateUri(SomethingApplication.getAppId(), "drawings", ownerId, drawingVoId);
        String trackKey = SMFeedItemVO.generateTrackKey("drawings", ownerId, drawingVoId);
        
        // Track
        AnalyticsTracker.getInstance().logFlow(new String[]{location, metaWord, "like", trackKey});
        
        // Show toast & play sound
        final String audioMsg = LanguageManager.getInstance().getStringById(R.string.package_feed, R.string.key_feed_liked);
        final String audioIcon = AudioPaths.LIKE_SOUND;
        final int toastIcon = R.drawable.icon_pinkheart;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SomethingApplication.getAudioManager().playEffectIfEnabled(audioIcon);
                SomethingApplication.getSyncManager().show(CustomToast.create(toastIcon, audioMsg));
            }
        });

        // Only the "like" key is passed, so this path always likes and never unlikes.
        likeFeedItemImpl(uri, Arrays.asList("like"));
        return true;
    }
    
    /**
     * feedItemVO is either an SMFeedItemVO or a String URI. Any other type fails the cast at the
     * String branch.
     */
    private static void likeFeedItemImpl(Object feedItemVO, List<String> likes) {
        String uri;
        SMFeedItemVO workingItem;
        
        if (feedItemVO instanceof SMFeedItemVO) {
            workingItem = (SMFeedItemVO) feedItemVO;
        } else {
            workingItem = null;
        }
        
        if (workingItem != null) {
            // For an item, the reference item's URI is used when the item defers to it, matching
            // the choice made in likeFeedItem.
            if ((workingItem.shouldUseReferenceItem()) && (workingItem.getReferenceItem() != null)) {
                uri = workingItem.getReferenceItem().getUri();
            } else {
                uri = workingItem.getUri();
            }
        } else {
            uri = (String) feedItemVO;
        }

        // Every known like key gets an explicit flag. With likes ["like"], "like" maps to true and
        // each other key to false. An empty list maps all keys to false, which is how an unlike is
        // sent.
        Map<String, Boolean> likesMap = new HashMap<String, Boolean>();
        for (String key : SMFeedItemVO.getLikeKeys()) {
            if (likes.contains(key)) {
                likesMap.put(key, true);
            } else {
                likesMap.put(key, false);
            }
        }

        SomethingApplication.getSessionTracker().getFeedService().likeItem(uri, likesMap);

        // Every cached copy whose URI or reference URI matches gets the new likes, so all feeds
        // showing the item stay in step.
        Set<SMFeedItemVO> registeredItems = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(uri);
        for (SMFeedItemVO item : registeredItems) {
            item.setMyLikesFromArray(likes);
        }

        // With no cached copy, the like state is stored in the property model instead. The
        // property is created if missing, then persisted and synced.
        if (registeredItems.isEmpty()) {
            SMFeedItemPropertyModel propertyModel = SomethingApplication.getDataManager().getCurrentFeedItemPropertyModel();
            SMFeedItemPropertyVO property = propertyModel.propertyForFeedUri(uri);
            if (property == null) {
                property = propertyModel.addNewPropertyForFeedUri(uri);
            }
            property.setLikeState(0x1);
            propertyModel.persistItem(property);
            propertyModel.syncRemote(false);
        }

        SMFeedCacheRegistry.getInstance().writeLocalAllRegisteredModels();

        // Collects the from-user ids of the item and of its reference item. For the URI-only path
        // this set stays empty.
        final HashSet<String> allUsers = new HashSet<String>();
        if (workingItem != null) {
            if (workingItem.getFromUserIds() != null) {
                allUsers.addAll(workingItem.getFromUserIds());
            }
            if (workingItem.getReferenceItem() != null) {
                if (workingItem.getReferenceItem().getFromUserIds() != null) {
                    allUsers.addAll(workingItem.getReferenceItem().getFromUserIds());
                }
            }
        }

        // The counter changes only when the current user is not among these users, and it always
        // changes on the URI-only path.
        if(!allUsers.contains(AppCredentials.SHARED_INSTANCE.getUserId())) {
            UserPropertyUpdateEvent updateEvent = null;

            // A non-empty likes list adds one to totalLikes and an empty list subtracts one.
            if(likes.size() > 0) {
                updateEvent = new UserPropertyUpdateEvent(null, SMUserPropertyVO.propertyWithKey("totalLikes", 1));
            } else {
                updateEvent = new UserPropertyUpdateEvent(null, SMUserPropertyVO.propertyWithKey("totalLikes", -1));
            }

            SomethingApplication.getEventBus().post(updateEvent);
        }
    }
}
