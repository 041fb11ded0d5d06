/*
 * Applies one QuestStatusPercentageEvent to SMQuestStatusModel on a background task.
 */
package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.QuestStatusPercentageEvent;
import com.meldelix.draw2.concurrent.ZAsyncTask;

/**
 * Background task that applies a percentage event's status to the model, then persists it; the
 * update runs before the persist so the stored item reflects the new state.
 */
class SMQuestStatusModelPercentageChangeTask extends ZAsyncTask<Void, Void, Void> {
    final SMQuestStatusModel model;
    final QuestStatusPercentageEvent event;

    SMQuestStatusModelPercentageChangeTask(SMQuestStatusModel model, QuestStatusPercentageEvent event) {
        this.model = model;
        this.event = event;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The status carried by the event is passed straight to both calls; the model is not
        // searched for an item of its own.
        SMQuestStatusVO status = event.getStatus();
        model.updateStatusState(status);
        model.persistItem(status);
        return null;
    }
}
