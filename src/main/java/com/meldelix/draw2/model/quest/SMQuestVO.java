/*
 * Holds one quest definition as deserialized by Gson: its id, key, task list, reward, grant, image
 * and prerequisite data. The key drives two derived values: a tier parsed from its last
 * underscore-separated part, and localized strings looked up by appending a suffix such as _TITLE.
 * For those strings each task contributes count and object parameters. Target and current values
 * come from a matching progress report in an SMQuestStatusVO when one exists, and from the task's
 * quantity otherwise.
 */
package com.meldelix.draw2.model.quest;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.net.DependencyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMQuestVO {
    private static final String TITLE_SUFFIX = "_TITLE";
    private static final String IN_PROGRESS_DETAIL_SUFFIX = "_INPROGRESS_DETAIL";
    private static final String TOAST_DETAIL_SUFFIX = "_TOAST_DETAIL";
    private static final String COMPLETED_DETAIL_SUFFIX = "_COMPLETED_DETAIL";

    /**
     * Parameter name patterns; e.g. count, target and 0 give count_target_0, and object with 0
     * gives object_0.
     */
    private static final String _FormatString = "%s_%s_%d";
    private static final String _SimpleFormatString = "%s_%d";

    private static final String _PartOfSpeech_Object = "object";
    private static final String _PartOfSpeech_Count = "count";

    private static final String _HowToCount_Target = "target";
    private static final String _HowToCount_Current = "current";
    private static final String _HowToCount_Remainder = "remainder";

    @SerializedName(value = "questId")
    private int mQuestId;

    @SerializedName(value = "key")
    private String mKey;

    @SerializedName(value = "tasks")
    private List<SMQuestTaskVO> mTasks;

    @SerializedName(value = "grant")
    private String mGrant;

    @SerializedName(value = "imageAssetKey")
    private String mImageAssetKey;

    @SerializedName(value = "imageCaption")
    private String mImageCaption;

    @SerializedName(value = "prerequisites")
    private Integer mPrerequisites;

    @SerializedName(value = "reward")
    private Map<String, Object> mReward;

    /**
     * @return the mQuestId
     */
    public int getQuestId() {
        return this.mQuestId;
    }

    /**
     * @return the questTasks
     */
    public List<SMQuestTaskVO> getTasks() {
        return mTasks;
    }

    /**
     * @return the mPrerequisities
     */
    public Integer getPrerequisities() {
        return this.mPrerequisites;
    }

    /**
     * @return the mReward
     */
    public Map<String, Object> getReward() {
        return this.mReward;
    }

    /**
     * @return the mGrant
     */
    public String getGrant() {
        return mGrant;
    }

    public String getImageAssetKey() {
        return mImageAssetKey;
    }

    public String getImageAssetPath() {
        // The asset key is appended directly to the patcher path, followed by .png.
        return String.format(Locale.ENGLISH, "%s%s.png", DependencyManager.getPatcherPath(), mImageAssetKey);
    }

    public String getImageCaption() {
        return mImageCaption;
    }

    public String getKey() {
        return mKey;
    }

    public int getTierLevel() {
        int tier = 0;
        try {
            // Takes the text after the last underscore and adds one, e.g. key abc_2 gives tier 3;
            // a key with no underscore is parsed whole, and a non-numeric tail leaves tier 0.
            String tierString = mKey.substring(mKey.lastIndexOf('_') + 1);
            tier = Integer.parseInt(tierString) + 1;
        } catch (NumberFormatException e) {
            // tier was not set
        } catch (IndexOutOfBoundsException e) {
            // no key
        }
        return tier;
    }

    public String getLocalizedTitleWithStatus(SMQuestStatusVO status) {
        return getLocalizedStringForKeyWithStatus(TITLE_SUFFIX, status);
    }

    public String getLocalizedInProgressDetailWithStatus(SMQuestStatusVO status) {
        return getLocalizedStringForKeyWithStatus(IN_PROGRESS_DETAIL_SUFFIX, status);
    }

    public String getLocalizedToastDetailWithStatus(SMQuestStatusVO status) {
        return getLocalizedStringForKeyWithStatus(TOAST_DETAIL_SUFFIX, status);
    }

    public String getLocalizedCompletedDetailWithStatus(SMQuestStatusVO status) {
        return getLocalizedStringForKeyWithStatus(COMPLETED_DETAIL_SUFFIX, status);
    }

    protected String getLocalizedStringForKeyWithStatus(String suffix, SMQuestStatusVO status) {
        // The lookup key is the quest key plus the suffix, resolved in the QuestList table at the
        // end.
        String key = mKey + suffix;
        Map<String, Object> params = new HashMap<>();
        int index = 0;
        for (SMQuestTaskVO task : mTasks) {
            // Parameter names carry the task's position, so task 0 fills count_0, object_0,
            // count_current_0 and so on, matching report 0 in the status.
            String countValueKey = String.format(Locale.ENGLISH, _SimpleFormatString, _PartOfSpeech_Count, index);
            String objectValueKey = String.format(Locale.ENGLISH, _SimpleFormatString,
                                        _PartOfSpeech_Object, index);

            String currentCountKey = String.format(Locale.ENGLISH, _FormatString,
                    _PartOfSpeech_Count, _HowToCount_Current, index);

            String remainderCountKey = String.format(Locale.ENGLISH, _FormatString,
                    _PartOfSpeech_Count, _HowToCount_Remainder, index);

            String targetCountKey = String.format(Locale.ENGLISH, _FormatString,
                    _PartOfSpeech_Count, _HowToCount_Target, index);

            String currentObjectKey = String.format(Locale.ENGLISH, _FormatString,
                    _PartOfSpeech_Object, _HowToCount_Current, index);

            String remainderObjectKey = String.format(Locale.ENGLISH, _FormatString,
                    _PartOfSpeech_Object, _HowToCount_Remainder, index);

            String targetObjectKey = String.format(Locale.ENGLISH, _FormatString,
                    _PartOfSpeech_Object, _HowToCount_Target, index);

            // Defaults for when the status has no report at this index: current 0, and a remainder
            // equal to the task's quantity.
            Integer targetCount = task.getQuantity();
            Integer currentCount = 0;
            Integer remainderCount = targetCount;

            List<SMQuestProgressReport> progressReportList = status.getTasks();

            SMQuestProgressReport report =
                    progressReportList != null && index < progressReportList.size()
                            ? progressReportList.get(index)
                            : null;

            if (report != null) {
                targetCount = report.getTarget();
                currentCount = report.getCurrent();
                // e.g. a report with target 5 and current 2 gives remainder 3; the report's target
                // replaces the task's quantity.
                remainderCount = targetCount - currentCount;
            }

            // Object words are pluralized for the current, remainder and target counts only when
            // the task names a verb object, and a null plural result leaves that key out.
            if (task.getVerbObject() != null) {

                params.put(currentCountKey, currentCount);
                String currentObject = LanguageManager.getInstance()
                        .getPluralString("Quest", task.getVerbObject(), currentCount, null);
                if (currentObject != null) {
                    params.put(currentObjectKey, currentObject);
                }

                params.put(remainderCountKey, remainderCount);
                String remainderObjectValue = LanguageManager.getInstance()
                        .getPluralString("Quest", task.getVerbObject(), remainderCount, null);
                if (remainderObjectValue != null) {
                    params.put(remainderObjectKey, remainderObjectValue);
                }

                String countedObjectValue = LanguageManager.getInstance()
                        .getPluralString("Quest", task.getVerbObject(), targetCount, null);
                if (countedObjectValue != null) {
                    params.put(objectValueKey, countedObjectValue);
                    params.put(targetObjectKey, countedObjectValue);
                }
            }

            // Count values are set for each task whether or not it has a verb object.
            params.put(countValueKey, targetCount);
            params.put(targetCountKey, targetCount);

            index++;
        }
        return LanguageManager.getInstance().getFormattedString("QuestList", key, params);
    }
}
