/*
 * Holds the loaded quests keyed by quest id and answers lookups by id. Setting a data source
 * replaces the map's contents, marks the model loaded and posts QuestListDidLoadEvent on the
 * application event bus. Lookups that copy or iterate the map lock on it, so snapshots are taken
 * whole.
 */
package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.QuestListDidLoadEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SMQuestListModel {
	private static final String LOG_TAG = "SMQuestListModel";

	private List<SMQuestVO> mDataSource;
	private boolean mModelLoaded = false;

	/**
	 * Keyed by SMQuestVO.getQuestId(); the map instance doubles as the lock for its rebuilds and
	 * snapshots.
	 */
	Map<Integer, SMQuestVO> mQuests = new HashMap<>();
	private Map<Integer, SMQuestVO> mRejectedQuests = new HashMap<>();

	public SMQuestListModel() {}

	public SMQuestVO getQuest(int questId) {
		return mQuests.get(questId);
	}

	/**
	 * The result keeps the order of questIds, skips unknown ids and repeats a quest if its id
	 * appears twice.
	 */
	public List<SMQuestVO> getQuests(List<Integer> questIds) {
		List<SMQuestVO> result = new ArrayList<>();

		for(Integer id: questIds) {
			if(mQuests.containsKey(id)) {
				result.add(mQuests.get(id));
			}
		}

		return result;
	}

	public Set<Integer> getAllQuestIds() {
		synchronized (mQuests) {
			// The copy lets callers iterate without holding the lock while the map is rebuilt.
			final Set<Integer> result = new HashSet<>(mQuests.keySet());
			return result;
		}
	}

	public List<Integer> getAllQuestIdsExcept(List<Integer> exceptIds) {
		List<Integer> result =  new ArrayList<>();

		synchronized (mQuests) {
			for (Integer id : mQuests.keySet()) {
				// contains on a list is a linear scan, so cost grows with exceptIds times the
				// quest count.
				if (!exceptIds.contains(id)) {
					result.add(id);
				}
			}
		}

		return result;
	}

	public Collection<SMQuestVO> getAllQuests() {
		synchronized (mQuests) {
			final List<SMQuestVO> result = new ArrayList<>(mQuests.values());
			return result;
		}
	}

	public boolean isModelLoaded() {
		return this.mModelLoaded;
	}

	public void setDataSource(List<SMQuestVO> dataSource) {
		// The public setter always takes the synchronous path, so the load event is posted before
		// this call returns.
		_setDataSource(dataSource, false);
	}

	private void _setDataSource(final List<SMQuestVO> dataSource, boolean performInBackground) {
		this.mDataSource = dataSource;

		if(performInBackground) {
			new ZAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Background path: the map is rebuilt on the worker handler, and loaded is set
					// only in onPostExecute, after the rebuild.
					synchronized (mQuests) {
						mQuests.clear();
						for (SMQuestVO questVo : dataSource) {
							mQuests.put(questVo.getQuestId(), questVo);
						}
						return null;
					}
				}
				@Override
				protected void onPostExecute(Void aVoid) {
					setModelLoaded(true);
				}
			}.execute(SomethingApplication.getWorkerHandler());
		} else {
			synchronized (mQuests) {
				mQuests.clear();
				// Quests sharing an id overwrite each other, so the last one in the list wins.
				for (SMQuestVO questVo : dataSource) {
					mQuests.put(questVo.getQuestId(), questVo);
				}
			}
			setModelLoaded(true);
		}
	}

	/**
	 * Setting true posts a load event on every call, including repeats; setting false posts
	 * nothing.
	 */
	final void setModelLoaded(boolean loaded) {
		this.mModelLoaded = loaded;
		if(this.mModelLoaded) {
			SomethingApplication.getEventBus().post(new QuestListDidLoadEvent((this)));
		}
	}
}
