/*
 * Shows the quest list. onCreateView takes the shared quest list model, routes item clicks to
 * QuestItemClickListener and starts a QuestLoadTask on the worker handler. When a
 * StatusModelLoadedEvent arrives over the event bus, which the fragment joins in onResume, it runs
 * a QuestListRefresher on the UI thread. Static accessors expose the list view, model and adapter,
 * and let outside code set the adapter.
 */
package com.meldelix.draw2.ui.quests;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelix.draw2.BaseFragment;
import com.meldelix.draw2.QuestItemClickListener;
import com.meldelix.draw2.QuestListAdapter;
import com.meldelix.draw2.QuestListRefresher;
import com.meldelix.draw2.QuestLoadTask;
import com.meldelix.draw2.StatusModelLoadedEvent;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.quest.SMQuestListModel;

public class QuestListFragment extends BaseFragment {
    private ListView listView;
    private SMQuestListModel questListModel;
    /**
     * Never assigned inside this class except through the static setAdapter, so it stays null
     * until that is called.
     */
    private QuestListAdapter adapter;

    public static QuestListAdapter getAdapter(QuestListFragment fragment) {
        return fragment.adapter;
    }

    public static void setAdapter(QuestListFragment fragment, QuestListAdapter adapter) {
        fragment.adapter = adapter;
    }

    public static ListView getListView(QuestListFragment fragment) {
        return fragment.listView;
    }

    public static SMQuestListModel getQuestListModel(QuestListFragment fragment) {
        return fragment.questListModel;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.quest_list_fragment, null);
        questListModel = SomethingApplication.getDataManager().getQuestListModel();

        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new QuestItemClickListener(this));

        final FragmentActivity activity = getActivity();
        // A new load starts on every view creation, before the fragment registers on the bus in
        // onResume.
        final QuestLoadTask questLoadTask = new QuestLoadTask(QuestListFragment.this, activity);
        questLoadTask.execute(SomethingApplication.getWorkerHandler(), new Void[0]);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lets onQuestStatusModelLoaded receive status events.
        SomethingApplication.getEventBus().register(this);
    }

    @Subscribe
    public void onQuestStatusModelLoaded(StatusModelLoadedEvent event) {
        final FragmentActivity activity = getActivity();
        // Bus events can arrive on any thread, so the refresh is handed to the activity's UI
        // thread.
        activity.runOnUiThread(new QuestListRefresher(this));
    }
}
