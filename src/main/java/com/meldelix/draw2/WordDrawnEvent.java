/*
 * Carries the word history item whose draw count changed to model event listeners; the superclass
 * gets null, so the item is read only through getWordHistoryItem.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.wordlist.SMWordHistoryItemVO;

/**
 * The draw count of a word changed.
 */
public class WordDrawnEvent extends ModelEvent {

    private final SMWordHistoryItemVO wordHistoryItem;

    public WordDrawnEvent(SMWordHistoryItemVO wordHistoryItem) {
        super(null);
        this.wordHistoryItem = wordHistoryItem;
    }

    public SMWordHistoryItemVO getWordHistoryItem() {
        return wordHistoryItem;
    }
}
