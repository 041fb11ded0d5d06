/*
 * Holds one guess-challenge item read from Gson-named fields: a word, its display form, an image
 * URL, drawing URLs, a time limit and an index. Whether it is completed comes from the current
 * user's stored "guessChallengeIndex" property, looked up lazily and cached in a transient field
 * that Gson skips.
 */
package com.meldelix.draw2.model.guess;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.IWordTask;
import com.meldelix.draw2.model.SMHasBinaryTracks;
import com.meldelix.draw2.model.SMSerializableObject;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.Arrays;
import java.util.List;

public class DSGuessChallengeItemVO extends SMSerializableObject implements IWordTask, SMHasBinaryTracks
{
    private static final String LOG_TAG = DSGuessChallengeItemVO.class.getSimpleName();

    /**
     * Equals 120000, used whenever the stored guessTime is zero or negative.
     */
    private static final long DEFAULT_GUESS_TIME = 1000 * 120;

    private transient SMUserPropertiesModel mPropertiesModel;

    @SerializedName(value = "word")
    private String mWord;

    @SerializedName(value = "displayWord")
    private String mDisplayWord;

    @SerializedName(value = "imageUrl")
    private String mImageUrl;

    @SerializedName(value = "guessTime")
    private long mGuessTime;

    @SerializedName(value = "index")
    private int mIndex;

    @SerializedName(value = "drawingUrls")
    private String mDrawingUrls[];

    private SMUserPropertiesModel getProperties()
    {
        if(mPropertiesModel == null) {
            // The model found for the user id at first call stays cached for this object's
            // lifetime.
            mPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        }
        return mPropertiesModel;
    }

    // SMHasBinaryTracks
    @Override
    public List<String> getAssociatedBinaryTrackUrls() {
        // Arrays.asList gives a fixed-size list backed by the array.
        return Arrays.asList(mDrawingUrls);
    }

    @Override
    public boolean isCompleted() {
        String key = "guessChallengeIndex";
        Integer guessChallengeIndex = getProperties().getInteger(key, 0);
        // With a stored index of 3, items indexed 0 to 3 count as completed; a missing key reads
        // as 0.
        return guessChallengeIndex >= mIndex;
    }

    @Override
    public String getWord() { return mWord; }

    public String getDisplayWord() {
        return mDisplayWord;
    }

    public long getGuessTime() {
        return mGuessTime > 0 ? mGuessTime : DEFAULT_GUESS_TIME;
    }
}
