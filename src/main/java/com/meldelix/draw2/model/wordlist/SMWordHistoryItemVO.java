/*
 * Persistent per-word statistics for one user: how often the word was seen, drawn, and guessed
 * well or badly, plus the time it was last viewed. The word id is the lookup key, and compareTo
 * orders items by view time. getValueforKey reads any public getter by property name through
 * reflection, and every setter marks the item dirty.
 */
package com.meldelix.draw2.model.wordlist;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.model.PersistentVO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class SMWordHistoryItemVO extends PersistentVO {
    private static final String LOG_TAG = SMWordHistoryItemVO.class.getSimpleName();

    @SerializedName("wordId")
    private int mWordId;

    @SerializedName("seen")
    private int mSeen;

    @SerializedName("drawn")
    private int mDrawn;

    @SerializedName("badGuess")
    private int mBadGuess;

    @SerializedName("goodGuess")
    private int mGoodGuess;

    @SerializedName("lastView")
    private long mLastView;

    /**
     * The codes are the compareTo results: 1 when this item was viewed later, -1 when earlier, and
     * 0 when at the same time.
     */
    public enum WordOrder {
        WordOrderDescending(1),WordOrderAscending(-1),WordOrderSame(0);
        private int mCode;
        private WordOrder(int code) {
            this.mCode = code;
        }
        public int getCode() {
            return this.mCode;
        }
    }

    public SMWordHistoryItemVO() {
    }
    public SMWordHistoryItemVO(int wordId) {
        super();
        this.mWordId = wordId;
        // A view time of 0 keeps a new word out of SMWordHistoryModel's one-day recent list until
        // a view time is set.
        mLastView = 0;
    }

    /**
     * Between word items, Collections.sort with this ordering puts the oldest view time first:
     * lastView 200 against 100 returns 1, so the 200 item sorts after. Any other PersistentVO
     * falls back to the base comparison.
     */
    public int compareTo(PersistentVO otherVO) {
        int compared = 0;
        if (otherVO instanceof SMWordHistoryItemVO) {
            if (mLastView > ((SMWordHistoryItemVO)otherVO).getLastView()) {
                compared = WordOrder.WordOrderDescending.getCode();
            } else if (mLastView < ((SMWordHistoryItemVO)otherVO).getLastView()) {
                compared = WordOrder.WordOrderAscending.getCode();
            } else {
                compared = WordOrder.WordOrderSame.getCode();
            }
        } else {
            compared = super.compareTo(otherVO);
        }
        return compared;
    }

    /**
     * Builds a fresh item for wordId; nothing is read from this instance.
     */
    public SMWordHistoryItemVO wordWithId(int wordId) {
        SMWordHistoryItemVO ret = new SMWordHistoryItemVO(wordId);
        return ret;
    }

    /**
     * Returns the word id boxed as an Integer; findOrCreateWord passes the same int id to
     * itemByKey.
     */
    protected Object identifier() {
        return mWordId;
    }

    public int getWordId(){
        return mWordId;
    }

    public int getSeen(){
        return mSeen;
    }

    public int getDrawn() {
        return mDrawn;
    }

    public int getGoodGuess() {
        return mGoodGuess;
    }

    public int getBadGuess() {
        return mBadGuess;
    }

    public long getLastView(){
        return mLastView;
    }

    public void setWordId(int wordId) {
        this.mWordId = wordId;
        isDirty = true;
    }

    public void setSeen(int seen) {
        this.mSeen = seen;
        isDirty = true;
    }

    public void setDrawn(int drawn) {
        this.mDrawn = drawn;
        isDirty = true;
    }

    public void setBadGuess(int badGuess) {
        this.mBadGuess = badGuess;
        isDirty = true;
    }

    public void setGoodGuess(int goodGuess) {
        this.mGoodGuess = goodGuess;
        isDirty = true;
    }

    public void setLastView(long lastView) {
        this.mLastView = lastView;
        isDirty = true;   
    }

    /**
     * Turns key into a getter name, for example "goodGuess" into getGoodGuess, and returns its
     * boxed result; only public methods are found. A missing or throwing getter, or a null result,
     * gives defaultValue, while an empty key throws StringIndexOutOfBoundsException from substring
     * before the try.
     */
    public Object getValueforKey(String key, Object defaultValue) {
        Object ret = null;
        String accessorName = String.format(Locale.ENGLISH, "get%s%s", key.substring(0, 1).toUpperCase(), key.substring(1));
        try {
            Method method = this.getClass().getMethod(accessorName);
            ret = method.invoke(this);
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            // no usable getter; falls back to defaultValue below
        } finally {
            if (ret == null) {
                ret = defaultValue;
            }
        }
        return ret;
    }
}
