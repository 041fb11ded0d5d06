/*
 * List adapter that shows quests in two sections, in progress and then completed, each opened by a
 * header row. setQuestList splits quests by their status maps and sorts each section. Position
 * lookups then walk the in-progress list before the completed one.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.quest.SMQuestListModel;
import com.meldelix.draw2.model.quest.SMQuestStatusModel;
import com.meldelix.draw2.model.quest.SMQuestStatusVO;
import com.meldelix.draw2.model.quest.SMQuestVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class QuestListAdapter extends BaseAdapter {
    /**
     * After setQuestList, each list holds its header at index 0 followed by its sorted quest rows,
     * or is empty.
     */
    private final List<QuestListRow> inProgressItems = new ArrayList();
    private final List<QuestListRow> completedItems = new ArrayList();
    private final Context context;
    protected final Comparator<QuestListRow> comparator = new QuestComparator(this);
    /**
     * Read once when the adapter is created; setQuestList queries its status maps on each call.
     */
    protected SMQuestStatusModel questStatusModel = SomethingApplication.getDataManager().getQuestStatusModel();

    public QuestListAdapter(Context context) {
        this.context = context;
    }

    public void setQuestList(SMQuestListModel model) {
        // Both lists are cleared first, so a null model, or one with no quests, leaves an empty
        // adapter.
        this.inProgressItems.clear();
        this.completedItems.clear();
        if (model != null && model.getAllQuests() != null) {
            Map<Integer, SMQuestStatusVO> inProgressStatuses = this.questStatusModel.getInProgressStatuses();
            Map<Integer, SMQuestStatusVO> completedStatuses = this.questStatusModel.getCompletedStatuses();
            Map<Integer, SMQuestStatusVO> redeemedStatuses = this.questStatusModel.getRedeemedStatuses();
            for (SMQuestVO quest : model.getAllQuests()) {
                int questId = quest.getQuestId();
                // A quest is placed by the first map holding its id: in progress, then completed,
                // then redeemed. Redeemed quests share the completed section, and quests in none
                // of the maps are left out.
                if (inProgressStatuses.containsKey(questId)) {
                    this.inProgressItems.add(new QuestListRow(this, quest, inProgressStatuses.get(questId)));
                } else if (completedStatuses.containsKey(questId)) {
                    this.completedItems.add(new QuestListRow(this, quest, completedStatuses.get(questId)));
                } else if (redeemedStatuses.containsKey(questId)) {
                    this.completedItems.add(new QuestListRow(this, quest, redeemedStatuses.get(questId)));
                }
            }
            if (this.inProgressItems.size() > 0) {
                Collections.sort(this.inProgressItems, this.comparator);
                // The top quest row of each section hides its divider because the header sits
                // directly above it.
                this.inProgressItems.get(0).showDivider = false;
                this.inProgressItems.add(0, new QuestListRow(this, LanguageManager.getInstance().getStringById(R.string.package_quest, R.string.key_quest_inprogress), R.drawable.turnbar_theirs));
            }
            if (this.completedItems.size() > 0) {
                Collections.sort(this.completedItems, this.comparator);
                this.completedItems.get(0).showDivider = false;
                this.completedItems.add(0, new QuestListRow(this, LanguageManager.getInstance().getStringById(R.string.package_quest, R.string.key_quest_completed), R.drawable.turnbar_yours));
            }
        }
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.inProgressItems.size() + this.completedItems.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return getQuestItem(position);
    }

    public QuestListRow getQuestItem(int position) {
        // With 3 in-progress rows, position 4 maps to completed index 1. A position at or past
        // getCount makes the list's get throw IndexOutOfBoundsException.
        return position < this.inProgressItems.size() ? this.inProgressItems.get(position) : this.completedItems.get(position - this.inProgressItems.size());
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return (long) position;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int position) {
        return getQuestItem(position).viewType;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getViewTypeCount() {
        // Two types, 0 for headers and 1 for quests, match the viewType values set by the
        // QuestListRow constructors.
        return 2;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup parent) {
        QuestListRow item = getQuestItem(position);
        if (getItemViewType(position) == 1) {
            QuestListCell cell;
            // The cast holds because ListView only recycles a view into a position of the same
            // view type.
            if (view != null) {
                cell = (QuestListCell) view;
            } else {
                cell = new QuestListCell(this.context);
                view = cell;
            }
            cell.bind(item.quest, item.status);
            cell.setDividerVisible(item.showDivider);
        } else {
            QuestHeaderViewHolder holder;
            // A new header view stores its holder in the tag, so later reuse skips findViewById.
            if (view == null) {
                view = View.inflate(this.context, R.layout.list_soft_blue_header, null);
                holder = new QuestHeaderViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.title_text_view);
                view.setTag(holder);
            } else {
                holder = (QuestHeaderViewHolder) view.getTag();
            }
            holder.titleView.setText(item.title);
        }
        return view;
    }
}
