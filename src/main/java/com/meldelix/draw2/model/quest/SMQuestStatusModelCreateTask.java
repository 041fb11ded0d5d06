/*
 * Prepares SMQuestStatusModel on a background task. If the model has no status items yet, it
 * creates one for every quest id in the model's quest list. It then always finishes through
 * SMQuestStatusModel.createInSuperclass. Seeding runs first, so that call already sees the new
 * statuses.
 */
package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.concurrent.ZAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Background task that seeds one status per quest when the model holds no statuses, then calls
 * runs the superclass create either way.
 */
class SMQuestStatusModelCreateTask extends ZAsyncTask<Void, Void, Void> {
    final SMQuestStatusModel model;

    SMQuestStatusModelCreateTask(SMQuestStatusModel model) {
        this.model = model;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A model holding even one status is not seeded, so quests without a status get none here.
        if (model.itemEnumerator().size() == 0) {
            // no existing statuses, add one for every quest
            Set<Integer> allQuestIds = model.mQuestListModel.getAllQuestIds();
            // Copied into a list because addNewStatusesFromQuestIds takes a List rather than a
            // Set.
            List<Integer> allQuestIdsList = new ArrayList<>(allQuestIds);
            model.addNewStatusesFromQuestIds(allQuestIdsList);
        }
        SMQuestStatusModel.createInSuperclass(model);
        return null;
    }
}
