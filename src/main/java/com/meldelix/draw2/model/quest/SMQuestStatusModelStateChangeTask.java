/*
 * Reacts on a background task to one quest status entering a new state. It refreshes the model's
 * caches and then dispatches on SMQuestStatusVO's state constants to the model's matching handler.
 */
package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.concurrent.ZAsyncTask;

/**
 * Background task run after a status changes state: caches are refreshed first, then the handler
 * for the new state is called.
 */
class SMQuestStatusModelStateChangeTask extends ZAsyncTask<Void, Void, Void> {
    final SMQuestStatusModel model;
    final SMQuestStatusVO status;

    SMQuestStatusModelStateChangeTask(SMQuestStatusModel model, SMQuestStatusVO status) {
        this.model = model;
        this.status = status;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // This runs before the switch, so caches are updated for every state, including locked and
        // unrecognized ones.
        model.updateCachesForQuestStatusStateChange(status);
        // Each state reaches exactly one handler. For example, QUEST_STATE_COMPLETED calls only
        // statusDidBecomeCompleted, not the in-progress handler as well.
        switch (status.getState()) {
            // Locked has no handler; any state value outside the four constants also falls through
            // and does nothing.
            case SMQuestStatusVO.QUEST_STATE_LOCKED:
                break;
            case SMQuestStatusVO.QUEST_STATE_IN_PROGRESS:
                model.statusDidBecomeInProgress(status);
                break;
            case SMQuestStatusVO.QUEST_STATE_COMPLETED:
                model.statusDidBecomeCompleted(status);
                break;
            case SMQuestStatusVO.QUEST_STATE_REDEEMED:
                model.statusDidBecomeRedeemed(status);
                break;
        }
        return null;
    }
}
