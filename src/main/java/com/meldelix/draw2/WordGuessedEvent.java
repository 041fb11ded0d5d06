/*
 * Carries the word history item whose guess count changed to model event listeners; the superclass
 * gets null, so the item is read only through getWordHistoryItem.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.wordlist.SMWordHistoryItemVO;

/**
 * The guess count of a word changed.
 */
public class WordGuessedEvent extends ModelEvent {

    private final SMWordHistoryItemVO wordHistoryItem;

    public WordGuessedEvent(SMWordHistoryItemVO wordHistoryItem) {
        super(null);
        this.wordHistoryItem = wordHistoryItem;
    }

    public SMWordHistoryItemVO getWordHistoryItem() {
        return wordHistoryItem;
    }
}
