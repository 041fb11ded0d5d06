/*
 * Tracks progress on one quest. Persisted fields (quest id, state, timestamps, per-task current
 * values, reward flag) sit beside a local list of progress reports that is rebuilt from the quest
 * definition. prepareTasks builds the reports lazily, looking up the quest through the data
 * manager when needed, and then seeds them by index from the remote currents list. Local edits go
 * through setValueForReportKeyOfTask, which copies report values back into currents, stamps the
 * modification time and posts a percentage event so the persisted map reflects them. State changes
 * post a separate event unless silenced.
 */
package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.QuestStatusPercentageEvent;
import com.meldelix.draw2.QuestStatusStateEvent;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentVO;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SMQuestStatusVO extends PersistentVO {
    /**
     * Quest states in progression order; the quest constructor starts a new status at
     * QUEST_STATE_LOCKED.
     */
    public static final int QUEST_STATE_LOCKED = 0;
    public static final int QUEST_STATE_IN_PROGRESS = 1;
    public static final int QUEST_STATE_COMPLETED = 2;
    public static final int QUEST_STATE_REDEEMED = 3;
    /**
     * Joins a task's action type and property, e.g. action type 10 with property level gives
     * 10.level.
     */
    public static final String PROPERTY_PATH_FORMAT = "%d.%s";
    private static final String LOG_TAG = SMQuestStatusVO.class.getSimpleName();

    // remote properties
    @SerializedName(value = "questId")
    private int mQuestId;
    @SerializedName(value = "state")
    private int mState;
    @SerializedName(value = "createdAt")
    private double mCreatedAt;
    @SerializedName(value = "modifiedAt")
    private double mModifiedAt;
    /**
     * Remote copy of each task's current value, matched to the local reports by list index.
     */
    @SerializedName(value = "currents")
    private ArrayList<Integer> mCurrents;
    @SerializedName(value = "hasEverRewarded")
    private Boolean mHasEverRewarded;

    // local only properties
    private ArrayList<SMQuestProgressReport> mTasks;

    // ---- Static Factory Method(s) ---- //
    public static SMQuestStatusVO statusWithQuest(SMQuestVO quest) {
        SMQuestStatusVO instance = new SMQuestStatusVO(quest);
        return instance;
    }

    // ---- Constructor(s) ---- //
    public SMQuestStatusVO() {
        // Leaves the reports and currents unset; methods that need reports build them lazily from
        // the quest list.
        super();
    }

    public SMQuestStatusVO(SMQuestVO quest) {
        super();
        this.mQuestId = quest.getQuestId();
        this.mState = QUEST_STATE_LOCKED;
        // Creation and modification times start equal, both in milliseconds from TimeAgoFormatter.
        this.mCreatedAt = TimeAgoFormatter.nowMillis();
        this.mModifiedAt = mCreatedAt;
        this.mHasEverRewarded = false;

        // Presized to the quest's task count; prepareTasks fills it because it is still empty.
        this.mTasks = new ArrayList<SMQuestProgressReport>(quest.getTasks().size());
        prepareTasks(quest);
    }

    protected void prepareTasks(SMQuestVO quest) {
        if (quest == null) {
            return;
        }

        // Builds reports only when none exist, so repeated calls leave existing progress
        // untouched.
        if (mTasks == null || mTasks.size() <= 0) {
            if (mTasks == null) {
                mTasks = new ArrayList<SMQuestProgressReport>();
            }

            if (mCurrents == null) {
                mCurrents = new ArrayList<Integer>();
            }

            // make the tasks from the quest
            for (SMQuestTaskVO task : quest.getTasks()) {
                SMQuestProgressReport report = new SMQuestProgressReport();
                // Each report starts at current 0 with the task's quantity as its target; remote
                // currents overwrite current below.
                report.setInitial(task.getInitial());
                report.setCurrent(0);
                report.setTarget(task.getQuantity());
                report.setIsTargetRelative(task.getComparisonType() == SMQuestTaskVO.COMPARISON_TYPE_RELATIVE);
                mTasks.add(report);
            }

            // compare the progress reports with the remote currents
            // and set current value if we have remote progress
            updateTasksWithRemoteCurrents();
        }
    }

    @Override
    public Map<String, Object> getMapWithProperties() {
        // Keys match the serialized names; the local reports are left out, so progress persists
        // only through currents.
        Map<String, Object> retmap = new HashMap<>(10);
        retmap.put("questId", this.mQuestId);
        retmap.put("state", this.mState);
        retmap.put("createdAt", this.mCreatedAt);
        retmap.put("modifiedAt", this.mModifiedAt);
        retmap.put("currents", this.mCurrents);
        retmap.put("hasEverRewarded", this.mHasEverRewarded);
        return retmap;
    }

    @Override
    public void markDirty() {
        // Stamps the modification time before the base class marks the record dirty.
        this.mModifiedAt = TimeAgoFormatter.nowMillis();
        super.markDirty();
    }

    @Override
    protected Object identifier() {
        // Records are identified by their quest id.
        return this.mQuestId;
    }

    // Method(s) --- //
    public int getQuestId() {
        return this.mQuestId;
    }

    public int getState() {
        return this.mState;
    }

    /**
     * Set the state of the status.
     *
     * @param newState the new state
     * @param silent   set to true to skip propagating the state change event
     */
    public void setState(int newState, boolean silent) {
        // An event posts only for a real change that is not silent; e.g. setting state 1 when it
        // is already 1 posts nothing.
        boolean shouldPropagate = !silent && mState != newState;
        mState = newState;
        if (shouldPropagate) {
            SomethingApplication.getEventBus().post(new QuestStatusStateEvent(this));
        }
    }

    /**
     * Returns false if mHasEverRewarded was never set, as with the no-argument
     * constructor.
     */
    public boolean hasEverRewarded() {
        return Boolean.TRUE.equals(this.mHasEverRewarded);
    }

    public void setHasEverRewarded(boolean hasEverRewarded) {
        this.mHasEverRewarded = hasEverRewarded;
    }

    public double getCreatedAt() {
        return this.mCreatedAt;
    }

    public double getModifiedAt() {
        return this.mModifiedAt;
    }

    public List<SMQuestProgressReport> getTasks() {
        return mTasks;
    }

    public int getNumberOfTasksComplete() {
        int numberComplete = 0;
        if (this.mTasks != null) {
            for (SMQuestProgressReport report : this.mTasks) {
                if (report.isComplete()) {
                    numberComplete++;
                }
            }
        }
        return numberComplete;
    }

    public List<String> getPropertyPaths() {
        // Paths come from the quest definition, not from the local reports; a quest that is not
        // found gives an empty list.
        SMQuestVO quest = SomethingApplication.getDataManager().getQuestListModel().getQuest(mQuestId);
        List<SMQuestTaskVO> tasks = (quest != null) ? quest.getTasks() : null;
        // TODO: protect against nulls
        int taskCount = (tasks != null) ? tasks.size() : 0;
        List<String> propertyPaths = new ArrayList<String>(taskCount);
        for (int i = 0; i < taskCount; i++) {
            SMQuestTaskVO task = tasks.get(i);
            Integer actionType = task.getActionType();
            String property = task.getProperty();
            // Tasks with a null property are skipped, so positions in this list can differ from
            // task indices.
            if (actionType != null && property != null) {
                String propertyPath = String.format(Locale.ENGLISH, PROPERTY_PATH_FORMAT, actionType, property);
                propertyPaths.add(propertyPath);
            }
        }
        return propertyPaths;
    }

    public String getPropertyPathAtIndex(int index) {
        SMQuestVO quest = SomethingApplication.getDataManager().getQuestListModel().getQuest(mQuestId);
        String propertyPath = null;
        // Returns null when the quest is unknown or the index is past its last task.
        if (quest != null && quest.getTasks() != null && quest.getTasks().size() > index) {
            SMQuestTaskVO task = quest.getTasks().get(index);
            propertyPath = String.format(
                    Locale.ENGLISH,
                    PROPERTY_PATH_FORMAT,
                    task.getActionType(),
                    task.getProperty()
            );
        }
        return propertyPath;
    }

    public boolean isComplete() {
        if (mTasks == null) {
            // prepare tasks
            prepareTasks(SomethingApplication.getDataManager().getQuestListModel().getQuest(mQuestId));
        }
        int taskCount = getCountOfTasks();
        int numberComplete = getNumberOfTasksComplete();
        // Requires at least one task, so a status whose reports cannot be built is never complete;
        // e.g. 3 of 3 reports complete gives true.
        boolean isComplete = numberComplete >= taskCount && taskCount > 0;
        return isComplete;
    }

    /**
     * Get percentage.
     *
     * @return a number between 0.0 and 1.0
     */
    public double getPercentage() {
        double percentage = 0;
        if (mTasks != null && mTasks.size() != 0) {
            double amt = 0;
            for (SMQuestProgressReport task : mTasks) {
                amt += task.getPercentage();
            }

            // Mean of the report percentages, clamped to 0 to 1; e.g. reports at 0.5 and 1.0 give
            // 0.75.
            percentage = amt / mTasks.size();
            percentage = Math.max(0, percentage);
            percentage = Math.min(percentage, 1);
        }
        return percentage;
    }

    public void updateTasksWithRemoteCurrents() {
        if (mTasks == null) {
            // prepare tasks
            prepareTasks(SomethingApplication.getDataManager().getQuestListModel().getQuest(mQuestId));
        }
        if (this.mCurrents != null && this.mCurrents.size() != 0 && this.mTasks != null) {
            // copy each remote current onto the matching local progress report
            int max = Math.min(this.mCurrents.size(), this.mTasks.size());
            for (int i = 0; i < max; i++) {
                SMQuestProgressReport report = this.mTasks.get(i);
                if (report != null) {
                    report.setCurrent(this.mCurrents.get(i));
                }
            }
        }
    }

    public void updateCurrentsWithLocalTasks() {
        if (mTasks == null) {
            // prepare tasks
            prepareTasks(SomethingApplication.getDataManager().getQuestListModel().getQuest(mQuestId));
        }

        if (this.mTasks == null) {
            // quest was not found, keep the remote currents as they are
            return;
        }

        if (this.mCurrents == null) {
            // mTasks is prepared here, so its size sizes the list.
            this.mCurrents = new ArrayList<Integer>(this.mTasks.size());
        } else {
            // Cleared and refilled in place so currents holds exactly one value per report, in
            // report order.
            this.mCurrents.clear();
        }

        int count = this.mTasks.size();
        for (int i = 0; i < count; i++) {
            this.mCurrents.add((this.mTasks.get(i)).getCurrent());
        }
    }

    /**
     * The constructor already adds one report per task; those are replaced by reports built from
     * each task spec, so the new status holds one report per task.
     */
    public SMQuestStatusVO startWithQuest(SMQuestVO quest) {
        SMQuestStatusVO status = new SMQuestStatusVO(quest);
        status.getTasks().clear();
        for (SMQuestTaskVO taskSpec : quest.getTasks()) {
            SMQuestProgressReport report = new SMQuestProgressReport(taskSpec);
            status.getTasks().add(report);
        }
        return status;
    }

    public int getCountOfTasks() {
        return (this.mTasks != null) ? this.mTasks.size() : 0;
    }

    private SMQuestProgressReport getMyTask(int taskId) {
        SMQuestProgressReport taskAtIndex = null;
        // Negative or out-of-range indices give null instead of throwing.
        if (this.mTasks != null && taskId >= 0 && taskId < this.mTasks.size()) {
            taskAtIndex = this.mTasks.get(taskId);
        }
        return taskAtIndex;
    }

    /**
     * Collects reports for the given indices in the set's iteration order, dropping indices that
     * have no report.
     */
    private List<SMQuestProgressReport> getMyTasksAtIndices(Set<Integer> indices) {
        List<SMQuestProgressReport> myTasks = new ArrayList<SMQuestProgressReport>();
        for (Integer boxedInt : indices) {
            int taskIndex = boxedInt;
            SMQuestProgressReport task = getMyTask(taskIndex);
            if (task != null) {
                myTasks.add(task);
            }
        }
        return myTasks;
    }

    public void setValueForReportKeyOfTask(int newValue, String keyPath, int taskId) {
        if (this.mTasks == null) {
            // prepare tasks
            prepareTasks(SomethingApplication.getDataManager().getQuestListModel().getQuest(mQuestId));
        }

        // The edit is ignored when reports cannot be built, the index is past the last report, or
        // keyPath is null.
        if (this.mTasks != null && taskId < this.mTasks.size() && keyPath != null) {
            SMQuestProgressReport task = this.mTasks.get(taskId);
            // set property
            if (SMQuestTaskVO.INITIAL_KEY.equals(keyPath)) {
                if (task.getInitial() == newValue) {
                    return;
                } else {
                    task.setInitial(newValue);
                }
            } else if ("current".equals(keyPath)) {
                if (task.getCurrent() == newValue) {
                    return;
                } else {
                    task.setCurrent(newValue);
                }
            } else if ("target".equals(keyPath)) {
                if (task.getTarget() == newValue) {
                    return;
                } else {
                    task.setTarget(newValue);
                }
            } else {
                // Any other key is applied through a public int setter named from it, e.g. bonus
                // calls setBonus(int); failures are printed and the steps below still run.
                String setterString = String.format(
                        Locale.ENGLISH,
                        "set%s%s",
                        keyPath.substring(0, 1).toUpperCase(),
                        keyPath.substring(1)
                );
                try {
                    Method m = task.getClass().getMethod(setterString, Integer.TYPE);
                    m.invoke(task, newValue);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // Currents are synced from the reports before markDirty so the saved map carries the
            // new value, then listeners are told the percentage may have changed.
            updateCurrentsWithLocalTasks();
            markDirty();
            SomethingApplication.getEventBus().post(new QuestStatusPercentageEvent(this));
        }
    }
}
