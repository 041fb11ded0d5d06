/*
 * One row of the quest list: either a quest with its status (view type 1) or a section header with
 * a title and icon (view type 0). The divider shows by default.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.quest.SMQuestStatusVO;
import com.meldelix.draw2.model.quest.SMQuestVO;

public class QuestListRow {
    final QuestListAdapter owner;
    public SMQuestStatusVO status;
    public int iconResId;
    public SMQuestVO quest;
    public boolean showDivider;
    public String title;
    public int viewType;

    public QuestListRow(QuestListAdapter owner, SMQuestVO quest, SMQuestStatusVO status) {
        this.owner = owner;
        // setQuestList turns this off for the first quest of each section.
        this.showDivider = true;
        this.quest = quest;
        this.status = status;
        this.viewType = 1;
    }

    public QuestListRow(QuestListAdapter owner, String title, int iconResId) {
        this.owner = owner;
        this.showDivider = true;
        this.title = title;
        this.iconResId = iconResId;
        this.viewType = 0;
    }
}
