/*
 * Tracks the current user's per-word history in a blob-backed collection, and keeps a ring of
 * recent word ids that it stores under "<userId>:recentList", the key SMExclusionListModel reads.
 * Draw and guess calls update counters on the item from findOrCreateWord, persist it and post
 * WordDrawnEvent or WordGuessedEvent on the application bus. The ring is built once in the
 * constructor from items viewed within the last day, then advanced by updateExclusionForWord. A
 * failed blob store is answered by creating the key with the current ring.
 */
package com.meldelix.draw2.model.wordlist;

import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import org.apache.commons.lang3.time.DateUtils;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.WordDrawnEvent;
import com.meldelix.draw2.WordGuessedEvent;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.event.service.SMServiceEventBlobStore;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelReadResponse;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelWithUserId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMWordHistoryModel extends SMBlobBackedCollectionModelWithUserId<SMWordHistoryItemVO>{

    private static final String LOG_TAG = SMWordHistoryModel.class.getSimpleName();

    private SMRecentWordList mRecentWordList;

    /**
     * readLocal must run before createRecentWordsList, since the ring is built only from items
     * already loaded.
     */
    public SMWordHistoryModel(String userId) {
        super(userId, getBaseTableName());
        this.itemType = SMWordHistoryItemVO.class;
        setRemoteSyncInterval(60000); // 60 seconds
        readLocal();
        mRecentWordList = createRecentWordsList();
        // The BlobServiceStore handlers are registered by the base constructor (the bus refuses a
        // second register of the same object).
    }

    @Subscribe
    public void onBlobStore(SMServiceEventBlobStore serviceEvent) {
        if(!serviceEvent.isSuccess()) {
            //The store failed, so create the key with the current recent word list.
            String key = serviceEvent.getBlobKey();
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("list", mRecentWordList.getRecentWords());
            mBlobService.createAndRead(key, values, null);
        }
    }

    /**
     * Names the type the base class reads blob responses into; its data field supplies the items.
     */
    protected Class<? extends SMBlobBackedCollectionModelReadResponse> getBlobServiceReadResponseType() {
        return SMWordHistoryReadResponse.class;
    }

    public static String getBaseTableName() {
        return "wordlist";
    }

    public SMRecentWordList createRecentWordsList() {
        List<SMWordHistoryItemVO> itemsList = new ArrayList<SMWordHistoryItemVO>();
        // Only items viewed in the last 24 hours count. Sorting puts the oldest first, so views at
        // 3000 and 5000 give the ring [word at 3000, word at 5000], and later draws go after them.
        long threshold = TimeAgoFormatter.toEpochMillis(DateUtils.addDays(new Date(), -1));
        for(SMWordHistoryItemVO item : itemEnumerator()) {
            if (item.getLastView() > threshold) {
                itemsList.add(item);
            }
        }
        Collections.sort(itemsList);
        List<Integer> wordList = new ArrayList<Integer>(itemsList.size());
        for(SMWordHistoryItemVO item : itemsList) {
            wordList.add(item.getWordId());
        }
        SMRecentWordList recentWordList = new SMRecentWordList(wordList);
        return recentWordList;
    }

    public void incrementDrawForWord(int wordId, boolean currentUser) {
        SMWordHistoryItemVO wordItem = findOrCreateWord(wordId);
        // Only the current user's draws set lastView and advance the ring. updateExclusionForWord
        // runs before persistItem, so the new view time is saved along with the count.
        if (currentUser) {
            wordItem.setDrawn(wordItem.getDrawn() + 1);
            updateExclusionForWord(wordItem);
        } else {
            wordItem.setSeen(wordItem.getSeen() + 1);
        }
        persistItem(wordItem);
        WordDrawnEvent wordDrawnEvent = new WordDrawnEvent(wordItem);
        SomethingApplication.getEventBus().post(wordDrawnEvent);
    }

    public void incrementGuessForWord(int wordId, boolean currentUser) {
        SMWordHistoryItemVO wordItem = findOrCreateWord(wordId);
        // A guess by the current user raises goodGuess; any other raises badGuess.
        if (currentUser) {
            wordItem.setGoodGuess(wordItem.getGoodGuess() + 1);
        } else {
            wordItem.setBadGuess(wordItem.getBadGuess() + 1);
        }
        persistItem(wordItem);
        WordGuessedEvent wordGuessedEvent = new WordGuessedEvent(wordItem);
        SomethingApplication.getEventBus().post(wordGuessedEvent);
    }

    public SMWordHistoryItemVO findOrCreateWord(int wordId) {
        SMWordHistoryItemVO wordItem = itemByKey(wordId);
        if (wordItem == null) {
            wordItem = new SMWordHistoryItemVO(wordId);
            addItem(wordItem);
            // A new item is stored at once, before the caller changes it and persists it again.
            persistItem(wordItem);
        }
        return wordItem;
    }

    public void updateExclusionForWord(SMWordHistoryItemVO wordItem) {
        wordItem.setLastView(TimeAgoFormatter.nowMillis());
        mRecentWordList.nextWord(wordItem.getWordId());
        // The whole ring is sent on every draw, not just the new id.
        String key = String.format(Locale.ENGLISH, "%s:recentList", mUserId);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("list", mRecentWordList.getRecentWords());
        mBlobService.store(key, values);
    }

    public SMRecentWordList getRecentWordList() {
        return mRecentWordList;
    }

    @Subscribe
    public void onBlobCompareAndStoreEvent(SMServiceEventBlobCompareAndStore event) {
        onBlobSyncEvent(event);
    }

    public class SMWordHistoryReadResponse extends SMBlobBackedCollectionModelReadResponse {
        /**
         * Filled when a read response is deserialized; getItems hands this list to the base class.
         */
        public List<SMWordHistoryItemVO> data;
        @Override
        public List<? extends PersistentVO> getItems() {
            return data;
        }
    }

}
