/*
 * Keeps one status record per quest in a blob-backed collection keyed by quest id, sorts the
 * records into four caches by state (0 locked, 1 in progress, 2 completed, 3 redeemed), and maps
 * each task's property path to the (quest id, task index) pairs that track it. Event-bus
 * subscribers drive the flow: a successful sync adds statuses for quests that have none and then
 * runs a batch pass on the worker handler that recomputes every state. A completion event credits
 * the quest reward and posts a redeem event, and that event moves the status to redeemed. A batch
 * pass runs only once both this model and the quest list model report loaded; until then a flag
 * defers it to the quest-list-loaded event.
 */
package com.meldelix.draw2.model.quest;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.draw2.EconomyController;
import com.meldelix.draw2.ModelSyncEvent;
import com.meldelix.draw2.QuestListDidLoadEvent;
import com.meldelix.draw2.QuestStatusCompleteEvent;
import com.meldelix.draw2.QuestStatusPercentageEvent;
import com.meldelix.draw2.QuestStatusStateEvent;
import com.meldelix.draw2.QuestStatusesRedeemEvent;
import com.meldelix.draw2.QuestToast;
import com.meldelix.draw2.StatusInProgressEvent;
import com.meldelix.draw2.StatusModelLoadedEvent;
import com.meldelix.draw2.StatusRedeemedEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.UiUtils;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.event.service.SMServiceEventBlobCompareAndStore;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelReadResponse;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelWithUserId;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMRewardVO;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.sdk.economy.listener.StartupListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SMQuestStatusModel extends SMBlobBackedCollectionModelWithUserId<SMQuestStatusVO> {

    private static final String LOG_TAG = SMQuestStatusModel.class.getSimpleName();

    private static final String STATUS_PROPERTY_STATE_KEY                  = "state";
    private static final String STATUS_PROPERTY_PERCENTAGE_KEY             = "percentage";
    private static final String STATUS_PROPERTY_NUMBER_OF_TASKS_COMPLETE_KEY = "numberOfTasksComplete";
    private static final String STATUS_PROPERTY_IS_COMPLETE_KEY            = "isComplete";
    private static final String STATUS_TASK_INITIAL_KEY = "initial";
    private static final String STATUS_TASK_CURRENT_KEY = "current";

    /**
     * Caches of statuses by quest id, one map per state. readLocal rebuilds them and
     * updateCachesForQuestStatusStateChange moves single entries; every rebuild and move happens
     * under mStatusChangeLock.
     */
    private Map<Integer, SMQuestStatusVO> mLockedStatuses = new HashMap<>();
    private Map<Integer, SMQuestStatusVO> mInProgressStatuses = new HashMap<>();
    private Map<Integer, SMQuestStatusVO> mCompletedStatuses = new HashMap<>();
    private Map<Integer, SMQuestStatusVO> mRedeemedStatuses = new HashMap<>();

    /**
     * Guards the four state caches so a move between them is never seen half done.
     */
    private Object mStatusChangeLock = new Object();

    /**
     * Property path to the set of task positions that read it. Each set is locked on itself while
     * it is changed or iterated, and a key is dropped once its set becomes empty.
     */
    private final Map<String, Set<SMQuestStatusModel$IndexPath>> mPropertyPathsToTaskPaths = new HashMap<>();

    /**
     * Stays false until setStatusModelLoaded runs after a sync; while false, didBatchChangeItems
     * only records a pending pass.
     */
    private Boolean mStatusModelLoaded = false;

    /**
     * Becomes true on the first matching sync event; statusShouldBecomeCompleted requires it, so
     * no status can reach state 2 before then.
     */
    private Boolean mValidatedWithServer = false;

    /**
     * Taken from the data manager at construction; retrieveQuestListModel replaces it once the
     * list reports loaded.
     */
    SMQuestListModel mQuestListModel = SomethingApplication.getDataManager().getQuestListModel();

    /**
     * A single stored completion for a quest list that was not yet loaded; a second early call
     * overwrites the first.
     */
    private Runnable mCachedQuestListDidLoadRunnable = null;
    /**
     * Set when a batch pass was skipped; onQuestListModelDidLoad clears it and replays the pass.
     */
    private boolean mPendingQuestListLoadToRegister = false;

    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    // Lets the background create task run the superclass implementation.
    static void createInSuperclass(SMQuestStatusModel model) {
        model.createInSuperclass();
    }

    /**
     * readLocal runs inside the constructor, so the state caches are filled from persisted data
     * before any event arrives. Its didBatchChangeItems call only sets the pending flag here,
     * because mStatusModelLoaded is still false. The remote sync interval is 60000 ms, that is one
     * minute.
     */
    public SMQuestStatusModel(String userId) {
        super(userId, "queststatus");

        itemType = SMQuestStatusVO.class;

        setRemoteSyncInterval(60000L);

        readLocal();

    }

    @Subscribe
    public void statusesShouldRedeem(QuestStatusesRedeemEvent event) {
        UiUtils.alwaysTrue(false);

        if (null != event.statuses) {
            for (SMQuestStatusVO status : event.statuses) {
                if(statusShouldBecomeRedeemed(status)){
                    updateStatusState(status);
                }
            }
            writeLocal();

        }

    }

    @Subscribe
    public void syncSuccess(ModelSyncEvent event) {
        if (event.model instanceof SMUserPropertiesModel || event.model instanceof SMQuestStatusModel) {

            mValidatedWithServer = true;

            final int preSize = size();

            List<Integer> questIds = new ArrayList<>();

            // Only Integer keys count as quest ids; any other key type is skipped.
            for (Object anAllKeys : allKeys()) {
                if (anAllKeys instanceof Integer) {
                    questIds.add((Integer) anAllKeys);
                }
            }

            // preSize is captured before the additions, so the runnable compares the count before
            // and after the batch.
            final Runnable postBatchChangeItemsRunnable = new Runnable() {
                @Override
                public void run() {
                    syncRemote(preSize != size());
                }
            };

            final List<Integer> allQuestIdsExcept = mQuestListModel.getAllQuestIdsExcept(questIds);

            if (allQuestIdsExcept.size() > 0) {

                willBatchChangeItems();
                new ZAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        addNewStatusesFromQuestIds(allQuestIdsExcept);
                        setStatusModelLoaded(true);
                        didBatchChangeItems(postBatchChangeItemsRunnable);
                        return null;
                    }
                }.execute(SomethingApplication.getWorkerHandler());

            } else {
                setStatusModelLoaded(true);
                didBatchChangeItems(null);
            }
        }
    }

    @Override
    protected Class<? extends SMBlobBackedCollectionModelReadResponse> getBlobServiceReadResponseType() {
        return SMQuestStatusModel$SMQuestStatusReadResponse.class;
    }

    @Override
    public void readLocal() {
        willBatchChangeItems();
        super.readLocal();
        synchronized (mStatusChangeLock) {

            mLockedStatuses = getStatusesForState(0);
            mInProgressStatuses = getStatusesForState(1);
            mCompletedStatuses = getStatusesForState(2);
            mRedeemedStatuses = getStatusesForState(3);
        }
        didBatchChangeItems();
    }

    @Override
    public boolean resolveSyncConflicts(List<SMQuestStatusVO> conflicts) {
        willBatchChangeItems();
        Boolean resolutionSuccess = super.resolveSyncConflicts(conflicts);
        didBatchChangeItems();
        return resolutionSuccess;
    }

    private void willBatchChangeItems() {
        unregisterForModelNotifications();
    }

    private void didBatchChangeItems() {
        didBatchChangeItems(null);
    }

    /**
     * When both this model and the quest list are loaded, a worker task refreshes values,
     * recomputes every state (writing locally if any changed), registers again and then runs the
     * runnable. Otherwise only the pending flag is set and the runnable is not kept, so the replay
     * from onQuestListModelDidLoad runs without it.
     */
    final void didBatchChangeItems(final Runnable runnable) {
        if (mStatusModelLoaded && mQuestListModel.isModelLoaded()) {
            new ZAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    updateAllValuesFromBackingModels();
                    updateAllStatusStates();
                    registerForModelNotifications();

                    if (null != runnable) {
                        runnable.run();
                    }
                    return null;
                }
            }.execute(SomethingApplication.getWorkerHandler());

        } else {
            mPendingQuestListLoadToRegister = true;
        }

    }

    public void registerForModelNotifications() {
    }

    public void unregisterForModelNotifications() {
    }

    public void updateAllValuesFromBackingModels() {
    }

    @Override
    public void addItem(SMQuestStatusVO item) {
        super.addItem(item);
        updateStatusState(item);
        updateCachesForQuestStatusStateChange(item);
        mapStatus(item);

    }

    @Override
    public boolean removeItem(SMQuestStatusVO status) {
        unmapStatus(status);
        return super.removeItem(status);
    }

    @Override
    public void removeItems(Iterable<SMQuestStatusVO> items) {
        for (SMQuestStatusVO item : items) {
            unmapStatus(item);
        }
        super.removeItems(items);
    }

    /**
     * Tasks are built from the quest definition when missing. Then task i of quest q is registered
     * as (q, i) under that task's property path. For example, quest 7 with two tasks adds (7,0)
     * under the first task's path and (7,1) under the second.
     */
    public void mapStatus(SMQuestStatusVO status) {
        if (null == status.getTasks()) {
            status.prepareTasks(mQuestListModel.getQuest(status.getQuestId()));
        }
        int statusCount = status.getCountOfTasks();
        if (0 != statusCount) {
            for (int i = 0; i < statusCount; ++i) {
                String propertyPath = status.getPropertyPathAtIndex(i);
                SMQuestStatusModel$IndexPath indexPath = new SMQuestStatusModel$IndexPath(status.getQuestId(), i);
                addIndexPathForPropertyPath(indexPath, propertyPath);
            }
        }
    }

    /**
     * Mirrors mapStatus with the same (quest id, index) pairs. A status with zero tasks touches
     * nothing.
     */
    public void unmapStatus(SMQuestStatusVO status) {
        int statusCount = status.getCountOfTasks();
        if (0 != statusCount) {
            for (int i = 0; i < statusCount; ++i) {
                String propertyPath = status.getPropertyPathAtIndex(i);
                SMQuestStatusModel$IndexPath indexPath = new SMQuestStatusModel$IndexPath(status.getQuestId(), i);
                removeIndexPathForPropertyPath(indexPath, propertyPath);
            }
        }
    }

    public void addIndexPathForPropertyPath(SMQuestStatusModel$IndexPath indexPath, String propertyPath) {
        // A null index path or property path is ignored, so a task without a path is never
        // indexed.
        if (null == indexPath || null == propertyPath) {
            return;
        }

        Set<SMQuestStatusModel$IndexPath> pathsForPropertyPath = mPropertyPathsToTaskPaths.get(propertyPath);
        // A set is created lazily with capacity 1, since most paths are expected to hold few task
        // positions.
        if (null == pathsForPropertyPath) {
            pathsForPropertyPath = new HashSet<>(1);
            mPropertyPathsToTaskPaths.put(propertyPath, pathsForPropertyPath);
        }
        synchronized (pathsForPropertyPath) {
            pathsForPropertyPath.add(indexPath);
        }
    }

    /**
     * Matching entries are collected first and removed afterwards, so the set is not changed while
     * it is being iterated. The return value is the number of matches, and 0 when either lookup
     * finds nothing.
     */
    public int removeIndexPathForPropertyPath(SMQuestStatusModel$IndexPath removalIndexPath, String propertyPath) {
        int numberRemoved=0;
        if (null == removalIndexPath) {
            return numberRemoved;
        }

        Set<SMQuestStatusModel$IndexPath> pathsForPropertyPath = mPropertyPathsToTaskPaths.get(propertyPath);
        if (null == pathsForPropertyPath) {
            return numberRemoved;
        }

        Set<SMQuestStatusModel$IndexPath> removals = new HashSet<>();

        // Remove by equality
        for (SMQuestStatusModel$IndexPath indexPath : pathsForPropertyPath) {
            if (removalIndexPath.equals(indexPath)) {
                removals.add(indexPath);
            }
        }

        synchronized (pathsForPropertyPath) {
            pathsForPropertyPath.removeAll(removals);
        }
        // An emptied set drops its key, so getPropertyPathsForActionType no longer returns that
        // path.
        if (0 == pathsForPropertyPath.size()) {
            mPropertyPathsToTaskPaths.remove(propertyPath);
        }

        numberRemoved = removals.size();

        return numberRemoved;
    }

    /**
     * If the quest list is loaded it is adopted and the completion runs at once on the caller's
     * thread; otherwise the completion waits for QuestListDidLoadEvent.
     */
    public void retrieveQuestListModel(Runnable completion) {
        SMQuestListModel model = SomethingApplication.getDataManager().getQuestListModel();
        if (model.isModelLoaded()) {
            mQuestListModel = model;
            completion.run();
        } else {
            mCachedQuestListDidLoadRunnable = completion;
        }
    }

    @Subscribe
    public void onQuestListModelDidLoad(QuestListDidLoadEvent event) {
        if (null != mCachedQuestListDidLoadRunnable) {
            // The stored runnable is cleared before the retry, so a retry that finds the list
            // still unloaded can store it again without losing it.
            Runnable completion = mCachedQuestListDidLoadRunnable;
            mCachedQuestListDidLoadRunnable = null;
            retrieveQuestListModel(completion);
        }
        // Replays a batch pass that was skipped while a model was unloaded.
        if (mPendingQuestListLoadToRegister){
            mPendingQuestListLoadToRegister = false;
            didBatchChangeItems();
        }
    }

    /**
     * Quests that come back null are skipped. Each new status takes its task currents from local
     * data before it is added, and one local write follows the loop.
     */
    public void addNewStatusesFromQuestIds(List<Integer> questIds) {
        for (SMQuestVO quest : mQuestListModel.getQuests(questIds)) {
            if (null != quest) {
                SMQuestStatusVO newStatus = SMQuestStatusVO.statusWithQuest(quest);
                newStatus.updateCurrentsWithLocalTasks();
                addItem(newStatus);
                updateCachesForQuestStatusStateChange(newStatus);
            }
        }
        writeLocal();
    }

    /**
     * The quest id is removed from all four caches and then put into the one that matches the
     * current state. For example, a move from 1 to 2 leaves the id only in the completed cache. A
     * state outside 0 to 3 leaves the id in no cache.
     */
    final void updateCachesForQuestStatusStateChange(SMQuestStatusVO item) {
        int key = item.getQuestId();

        synchronized (mStatusChangeLock) {
            mLockedStatuses.remove(key);
            mInProgressStatuses.remove(key);
            mCompletedStatuses.remove(key);
            mRedeemedStatuses.remove(key);


            switch (item.getState()) {
                case 0:
                    mLockedStatuses.put(key, item);
                    break;
                case 1:
                    mInProgressStatuses.put(key, item);
                    break;
                case 2:
                    mCompletedStatuses.put(key, item);
                    break;
                case 3:
                    mRedeemedStatuses.put(key, item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * dirty becomes true if any status changed state; the local write then happens once for the
     * whole pass.
     */
    public void updateAllStatusStates() {
        boolean dirty = false;
        for (SMQuestStatusVO status : itemEnumerator()) {
            int initialState = status.getState();
            int newState = updateStatusState(status);
            dirty = initialState != newState || dirty;
        }

        if (dirty) {
            writeLocal();
        }
    }

    /**
     * Each property path whose key starts with the action type's digits gets its current value
     * pushed into the "current" report key of every task mapped to it.
     */
    public void updateValuesForActionType(int actionType) {
        UiUtils.alwaysTrue(false);

        List<String> propertyPaths = getPropertyPathsForActionType(actionType);
        for (String propertyPath : propertyPaths) {
            int value = getCurrentValueForPropertyPath(propertyPath);
            setDidChangeValueForPropertyPath(value, propertyPath);
        }
    }

    /**
     * The locked statuses are copied under the lock so that updateStatusState runs outside it. A
     * redeem calls this so quests whose prerequisite was just satisfied can move out of the locked
     * state.
     */
    public void processLockedStatuses() {
        UiUtils.alwaysTrue(false);

        List<SMQuestStatusVO> statuses;
        synchronized (mStatusChangeLock) {
            statuses = new ArrayList<>(mLockedStatuses.values());
        }
        if (0 != statuses.size()) {
            for (SMQuestStatusVO status : statuses) {
                updateStatusState(status);
            }
            writeLocal();
        }
    }

    public void setEventPropertyValueOnReportKeyWithInfo(String reportKey, SMQuestStatusModel$SMQuestPropertyEvent event) {
        UiUtils.alwaysTrue(false);

        // The index path's section is the quest id and its row is the task index, matching how
        // mapStatus builds them. The set stays locked while the values are written.
        Set<SMQuestStatusModel$IndexPath> indexPaths = getIndexPathsForPropertyPath(event.propertyPath);
        if (null != indexPaths) {
            synchronized (indexPaths) {
                for (SMQuestStatusModel$IndexPath indexPath : indexPaths) {
                    SMQuestStatusVO status = getStatusForQuestId(indexPath.section);
                    if (null != status) {
                        status.setValueForReportKeyOfTask(event.value, reportKey, indexPath.row);
                    }
                }
            }
        }
    }

    /**
     * This getter and the three below scan all items each time instead of reading the caches, and
     * return a new map.
     */
    public Map<Integer, SMQuestStatusVO> getLockedStatuses() {
        return getStatusesForState(0);
    }

    public Map<Integer, SMQuestStatusVO> getInProgressStatuses() {
        return getStatusesForState(1);
    }

    public Map<Integer, SMQuestStatusVO> getCompletedStatuses() {
        return getStatusesForState(2);
    }

    public Map<Integer, SMQuestStatusVO> getRedeemedStatuses() {
        return getStatusesForState(3);
    }

    public Map<Integer, SMQuestStatusVO> getStatusesForState(int state) {
        Map<Integer, SMQuestStatusVO> statuses = new HashMap<>();
        for (SMQuestStatusVO status : itemEnumerator()) {
            if (status.getState() == state) {
                Integer questId = status.getQuestId();
                statuses.put(questId, status);
            }
        }
        return statuses;
    }

    /**
     * Returns null, not an empty list, when the quest has no tasks. Each entry is the task's own
     * report object.
     */
    public List<SMQuestProgressReport> getAllTaskReportsForQuest(int questId) {
        SMQuestStatusVO status = getStatusForQuestId(questId);
        int statusCount = status.getCountOfTasks();

        if (0 == statusCount) {
            return null;
        }
        
        List<SMQuestProgressReport> reports = new ArrayList<>();
        for (int i = 0; i < statusCount; ++i) {
            reports.add(getReportForTaskInQuest(i, questId));
        }

        return reports;
    }

    /**
     * Quest-level progress counts tasks: initial 0, current is the number of completed tasks,
     * target is the task count, not relative. For example, 2 of 5 tasks done gives current 2 and
     * target 5.
     */
    public SMQuestProgressReport getReportForQuest(int questId) {
        SMQuestStatusVO status = getStatusForQuestId(questId);

        SMQuestProgressReport progressReport = new SMQuestProgressReport();
        progressReport.setInitial(0);
        progressReport.setCurrent(status.getNumberOfTasksComplete());
        progressReport.setTarget(status.getCountOfTasks());
        progressReport.setIsTargetRelative(false);
        return progressReport;
    }

    public SMQuestProgressReport getReportForTaskInQuest(int taskIndex, int questId) {
        SMQuestProgressReport report = null;
        SMQuestStatusVO status = getStatusForQuestId(questId);
        report = getReportForTaskInStatus(taskIndex, status);
        return report;
    }

    /**
     * A null status or an index at or beyond the task count yields null.
     */
    public SMQuestProgressReport getReportForTaskInStatus(int taskIndex, SMQuestStatusVO status) {

        SMQuestProgressReport report = null;
        if (null != status) {
            if (taskIndex < status.getCountOfTasks()) {
                report = status.getTasks().get(taskIndex);
            }
        }
        return report;
    }

    /**
     * A changed state is stored and the status marked dirty. A status that stays at 2 without a
     * reward posts the completion event again, so the reward is retried on every pass until
     * onStatusCompleteEvent records it.
     */
    public int updateStatusState(SMQuestStatusVO status) {
        int stateBeforeUpdate = status.getState();
        int updatedState = getUpdatedStateForStatus(status);
        if (stateBeforeUpdate != updatedState) {

            status.setState(updatedState, false);
            status.markDirty();
        } else {
            if (status.getState() == 2 && !status.hasEverRewarded()) {
                statusDidBecomeCompleted(status);
            }
        }
        return updatedState;
    }

    /**
     * The priority is: unknown quest keeps its state, then redeemed, completed, in progress,
     * locked. For example, a complete status in state 1 that is not yet server-validated fails the
     * completed check, passes the in-progress check and stays at 1.
     */
    public int getUpdatedStateForStatus(SMQuestStatusVO status) {
        SMQuestVO quest = mQuestListModel.getQuest(status.getQuestId());
        if (quest == null) {
            return status.getState();
        } else if (statusShouldBecomeRedeemed(status)) {
            return 3;
        } else if (statusShouldBecomeCompleted(status)) {
            return 2;
        } else if (statusShouldBecomeInProgress(status)) {
            return 1;
        } else {
            return 0;
        }
    }

    private List<Integer> getQuestIdsFromQuestStatuses(Collection<SMQuestStatusVO> statuses) {
        List<Integer> idList = new ArrayList<>();

        if (null != statuses) {
            for (SMQuestStatusVO status : statuses) {
                if (null != status) {
                    idList.add(status.getQuestId());
                }
            }
        }

        return idList;
    }

    /**
     * A quest has at most one prerequisite id. It is met when there is none, or when the
     * prerequisite's status is completed (2) or redeemed (3); a prerequisite with no status counts
     * as unmet.
     */
    public boolean arePrereqsMetForStatus(SMQuestStatusVO status) {
        boolean prereqsAreMet = true;
        SMQuestVO quest = mQuestListModel.getQuest(status.getQuestId());
        Integer prereqQuestId = quest.getPrerequisities();
        if (null != prereqQuestId) {
            SMQuestStatusVO prereqStatus = getStatusForQuestId(prereqQuestId);
            if (null == prereqStatus) {
                prereqsAreMet = false;
            } else {
                int preReqState = prereqStatus.getState();
                if (preReqState != 2 && preReqState != 3) {
                    prereqsAreMet = false;
                }
            }
        }
        return prereqsAreMet;
    }

    /**
     * A locked status advances only when its prerequisite is met, and an in-progress status stays
     * in progress. Any other state returns false.
     */
    public boolean statusShouldBecomeInProgress(SMQuestStatusVO status) {
        boolean result = false;
        if (status.getState() == 0) {
            result = arePrereqsMetForStatus(status);
        } else if (status.getState() == 1) {
            result = true;
        }
        return result;
    }

    /**
     * All four conditions must hold: the model is validated with the server, the tasks are
     * complete, the prerequisite is met, and no reward has been given yet.
     */
    public boolean statusShouldBecomeCompleted(SMQuestStatusVO status) {
        boolean result = true;
        result &= isValidatedWithServer();
        result &= status.isComplete();
        result &= arePrereqsMetForStatus(status);
        result &= !status.hasEverRewarded();
        return result;
    }

    /**
     * Redeemed is sticky: once a status is rewarded or in state 3, this stays true, so
     * getUpdatedStateForStatus keeps returning 3.
     */
    public boolean statusShouldBecomeRedeemed(SMQuestStatusVO status) {
        return (status.hasEverRewarded() || status.getState() == 3) ? true : false;
    }

    @Subscribe
    public void statusPercentageDidChange(QuestStatusPercentageEvent event) {
        // The percentage work runs on the worker handler, not on the thread that posted the event.
        new SMQuestStatusModelPercentageChangeTask(this, event).execute(SomethingApplication.getWorkerHandler());
    }

    @Subscribe
    public void statusStateDidChange(QuestStatusStateEvent event) {
        SMQuestStatusVO s = event.getStatus();
        // An event without a status is ignored.
        if (null == s) {
            return;
        }

        new SMQuestStatusModelStateChangeTask(this, s).execute(SomethingApplication.getWorkerHandler());
    }

    /**
     * Posts the in-progress event and then starts the percentage task directly instead of going
     * through the bus.
     */
    final void statusDidBecomeInProgress(SMQuestStatusVO status) {
        SomethingApplication.getEventBus().post(new StatusInProgressEvent(this));

        QuestStatusPercentageEvent percentageEvent = new QuestStatusPercentageEvent(status);
        statusPercentageDidChange(percentageEvent);
    }

    final void statusDidBecomeCompleted(SMQuestStatusVO status) {
        SomethingApplication.getEventBus().post(new QuestStatusCompleteEvent(this, status));
    }

    /**
     * After posting, locked statuses are re-evaluated, since this quest may be the prerequisite of
     * another.
     */
    final void statusDidBecomeRedeemed(SMQuestStatusVO status) {
        SomethingApplication.getEventBus().post(new StatusRedeemedEvent(this));

        processLockedStatuses();
    }

    /**
     * Returns 0 for every path, so updateValuesForActionType writes 0 into each matching task's
     * current value.
     */
    public int getCurrentValueForPropertyPath(String propertyPath) {
        return 0;
    }

    public void setDidChangeValueForPropertyPath(int value, String propertyPath) {
        SMQuestStatusModel$SMQuestPropertyEvent event = new SMQuestStatusModel$SMQuestPropertyEvent(this,
                propertyPath, value);
        // "current" here has the same value as STATUS_TASK_CURRENT_KEY.
        setEventPropertyValueOnReportKeyWithInfo("current", event);
    }

    public boolean isStatusModelLoaded() {
        return mStatusModelLoaded;
    }

    /**
     * The loaded event is posted only when the flag is set to true.
     */
    public void setStatusModelLoaded(boolean modelLoaded) {
        mStatusModelLoaded = modelLoaded;
        if (modelLoaded) {
            SomethingApplication.getEventBus().post(new StatusModelLoadedEvent(this));
        }
    }

    public boolean isValidatedWithServer() {
        return mValidatedWithServer;
    }

    public Set<SMQuestStatusModel$IndexPath> getIndexPathsForPropertyPath(String propertyPath) {
        return mPropertyPathsToTaskPaths.get(propertyPath);
    }

    /**
     * Matching is by string prefix, so action type 1 also selects paths that begin with 12 or 13.
     */
    public List<String> getPropertyPathsForActionType(int actionType) {
        List<String> paths = new ArrayList<>();
        String actionTypeString = Integer.toString(actionType);
        Set<String> keys = mPropertyPathsToTaskPaths.keySet();
        for (String key : keys) {
            if (key.startsWith(actionTypeString)) {
                paths.add(key);
            }
        }
        return paths;
    }

    public SMQuestStatusVO getStatusForQuestId(int questId) {
        return itemByKey(questId);
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it while states keep moving.
     */
    public Map<Integer, SMQuestStatusVO> getActiveQuestStatuses() {
        synchronized (mStatusChangeLock) {
            return new HashMap<>(mInProgressStatuses);
        }
    }

    public int getActiveQuestCount() {
        return mInProgressStatuses.size();
    }

    public int getNumberOfTasksCompleteForQuest(int questId) {
        int count = 0;
        SMQuestStatusVO statusVO = getStatusForQuestId(questId);

        if (null != statusVO) {
            count = statusVO.getNumberOfTasksComplete();
        }

        return count;
    }

    public double getPercentageForQuest(int questId) {
        double percentage = 0;
        SMQuestStatusVO statusVO = getStatusForQuestId(questId);
        if (null != statusVO) {
            percentage = statusVO.getPercentage();
        }

        return percentage;
    }

    /**
     * Finished means completed plus redeemed, read from the caches; for example, 3 redeemed and 2
     * completed gives 5.
     */
    public int getCountOfFinishedStatuses() {
        int redeemed_size = mRedeemedStatuses.size();

        int completed_size = mCompletedStatuses.size();

        int finished_count = redeemed_size;
        int count = finished_count + completed_size;

        return count;
    }

    @Override
    public void create() {
        new SMQuestStatusModelCreateTask(this).execute(SomethingApplication.getWorkerHandler());
    }

    @Override
    public void markRemoteClean() {
        super.markRemoteClean();
        for (SMQuestStatusVO status : itemEnumerator()) {
            status.updateTasksWithRemoteCurrents();
        }
    }


    @Subscribe
    public void onBlobCompareAndStoreEvent(SMServiceEventBlobCompareAndStore event) {
        onBlobSyncEvent(event);
    }

    @Subscribe
    public void onStatusCompleteEvent(QuestStatusCompleteEvent event) {
        UiUtils.alwaysTrue(false);

        EconomyController controller = EconomyController.getInstance();
        if (!controller.isStarted()) {

            if (EconomyController.getInstance().canStart()) {
                controller.startup(AppCredentials.SHARED_INSTANCE.getUserId(), (StartupListener) null);
            }

            return;
        }

        SMQuestStatusVO status = event.status;
        if (status != null) {
            // The check and the reward run under the status's own lock, so repeated events for the
            // same status credit it only once.
            synchronized (status) {

                if (status.hasEverRewarded() || status.getState() != 2) {
                    return;
                }

                SMQuestVO quest = mQuestListModel.getQuest(status.getQuestId());
                if (quest != null) {
                    SMInventoryModel model = SomethingApplication.getDataManager().getCurrentInventoryModel();
                    // credit reward.
                    if (quest.getReward() != null && quest.getReward().size() > 0) {
                        for (String currency : quest.getReward().keySet()) {
                            // Each reward amount is truncated to an int, so 2.7 credits 2. The
                            // tracking reason carries the quest id, for example "reward/quest/42".
                            Number amount = (Number) quest.getReward().get(currency);
                            if (null != amount) {
                                int amt = amount.intValue();
                                SMRewardVO rewardVO = new SMRewardVO(currency, amt);
                                rewardVO.trackingReason = String.format(Locale.ENGLISH, "reward/quest/%d", quest.getQuestId());
                                model.creditReward(rewardVO);
                            }
                        }
                    }

                    //show toast after reward
                    QuestToast.show(quest);
                }

                // The status is marked rewarded even when its quest is no longer listed and
                // nothing was credited.
                status.setHasEverRewarded(true);
                status.markDirty();

                persistItem(status);
            }

            // Posted outside the status lock; statusesShouldRedeem handles it and moves the status
            // to state 3.
            SomethingApplication.getEventBus().post(new QuestStatusesRedeemEvent(this, status));
        }
    }

    /**
     * Notifications are paused, the property path map and all items are cleared, and then a batch
     * pass runs if both models are loaded.
     */
    public void resetStatuses() {

        willBatchChangeItems();

        mPropertyPathsToTaskPaths.clear();

        clear();

        didBatchChangeItems();

    }

    /**
     * Calls the superclass create directly, because this class's create override starts the create
     * task again.
     */
    private void createInSuperclass() {
        super.create();
    }
}
