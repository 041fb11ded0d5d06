/*
 * Orders quest rows by ascending quest id.
 */
package com.meldelix.draw2;

import java.util.Comparator;

class QuestComparator implements Comparator<QuestListRow> {
    final QuestListAdapter adapter;

    QuestComparator(QuestListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(QuestListRow row1, QuestListRow row2) {
        return compareQuests(row1, row2);
    }

    public int compareQuests(QuestListRow row1, QuestListRow row2) {
        // Integer comparison avoids the overflow that subtracting ids could cause; for ids 7 and
        // 12 the result is negative, putting 7 first.
        return Integer.valueOf(row1.quest.getQuestId()).compareTo(Integer.valueOf(row2.quest.getQuestId()));
    }
}
