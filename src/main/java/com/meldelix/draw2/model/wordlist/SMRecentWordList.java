/*
 * Keeps recent word ids in a list that grows by appending until it holds 50. After that, nextWord
 * overwrites slots 0, 1, 2 and onward in turn, wrapping after slot 49.
 */
package com.meldelix.draw2.model.wordlist;

import java.util.ArrayList;
import java.util.List;

public class SMRecentWordList {
    private static final String LOG_TAG = SMRecentWordList.class.getSimpleName();
    private ArrayList<Integer> mRecentWords;
    private int mRecentIndex;
    private static final int MAX_WORDS = 50;

    public SMRecentWordList() {
        mRecentIndex = 0;
        mRecentWords = new ArrayList<>(MAX_WORDS);
    }

    public SMRecentWordList(List<Integer> existingList) {
        List<Integer> sourceList = existingList;
        if (sourceList.size() > MAX_WORDS) {
            mRecentWords = new ArrayList<>(MAX_WORDS);
            for (Integer wordId : sourceList) {
                mRecentWords.add(wordId);
            }
        } else {
            mRecentWords = new ArrayList<>(existingList);
        }
        mRecentIndex = 0;
    }

    public void nextWord(int wordId) {
        if (mRecentWords.size() < MAX_WORDS) {
            mRecentWords.add(wordId);
        } else {
            // once full, overwrite the oldest slot in ring order
            if (mRecentIndex >= MAX_WORDS) {
                mRecentIndex = 0;
            }
            mRecentWords.set(mRecentIndex, wordId);
            mRecentIndex = mRecentIndex + 1;
        }
    }

    /**
     * Returns the internal list, which SMWordHistoryModel puts as-is into the values it stores.
     */
    public List<Integer> getRecentWords() {
        return mRecentWords;
    }
}
