/*
 * Keeps a locally stored, periodically refreshed copy of other players' recent-word lists, keyed
 * by player id, so callers can ask which word ids to avoid for a given player. The constructor
 * loads saved entries and then runs a non-forced sync. syncRemote reads each stale entry from the
 * blob service under "<userId>:recentList" and writes the list, time and revision back into the
 * entry and local storage. For the model's own user, getListForUser skips these entries and takes
 * the recent list from a new SMWordHistoryModel instead.
 */
package com.meldelix.draw2.model.wordlist;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.TimeAgoFormatter;
import com.meldelix.draw2.model.SMHasUserId;
import com.meldelix.draw2.net.APIClientResponseHandler;
import com.meldelix.draw2.net.BlobService;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SMExclusionListModel extends SMHasUserId<SMExclusionListVO> {
    private static final String LOG_TAG = SMExclusionListModel.class.getSimpleName();
    /**
     * Entries whose last update is more than this many milliseconds old (60 s) are read again by
     * syncRemote.
     */
    private static final long mExclusionListRefreshRate = 60000;
    private BlobService mBlobService = SomethingApplication.getSessionTracker().getBlobService();

    public SMExclusionListModel(String userId) {
        super(userId, "exclusionlists_");
        this.itemType = SMExclusionListVO.class;
        readLocal();

        mBlobService = SomethingApplication.getSessionTracker().getBlobService();

        syncRemote(false);
    }

    public List<Integer> getListForUser(String targetUserId) {
        List<Integer> exclusionList;
        if (targetUserId.equals(this.userId)) {
            SMWordHistoryModel wordHistoryModel = new SMWordHistoryModel(targetUserId);
            exclusionList = wordHistoryModel.getRecentWordList().getRecentWords();
        } else {
            SMExclusionListVO exclusionListVO = itemByKey(targetUserId);
            // An unknown player gets an empty entry with lastUpdated 0, stored at once. The caller
            // gets an empty list now, and the next syncRemote treats the entry as stale and
            // fetches it.
            if (exclusionListVO == null) {
                exclusionListVO = new SMExclusionListVO(targetUserId);
                addItem(exclusionListVO);
                persistItem(exclusionListVO);
            }
            exclusionList = exclusionListVO.getList();
        }
        return exclusionList;
    }

    @Override
    public void syncRemote(boolean forceSync) {
        final long now = TimeAgoFormatter.nowMillis();
        for(SMExclusionListVO exclusionListVO : itemEnumerator()) {
            // Example: lastUpdated 100000 and now 170000 give 160000 < 170000, so the entry is
            // read. An entry created with lastUpdated 0 is always read.
            if (forceSync || (exclusionListVO.getLastUpdated() + mExclusionListRefreshRate < now)) {
                final SMExclusionListVO vo = exclusionListVO;
                mBlobService.compareAndRead(String.format(Locale.ENGLISH, "%s:recentList", vo.getUserId()), exclusionListVO.getVersion(), new APIClientResponseHandler<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> data, Map<String, String> responseHeaders) {
                        vo.setList((List<Integer>) data.get("list"));
                        vo.setLastUpdated(TimeAgoFormatter.nowMillis());
                        String revision = responseHeaders.get("blob-revision");
                        // A missing blob-revision header stores version 0; a non-numeric one makes
                        // parseInt throw NumberFormatException inside this callback.
                        vo.setVersion(revision == null ? 0 : Integer.parseInt(revision));
                        persistItem(vo);
                    }

                    @Override
                    public void onFailure(com.meldelix.draw2.net.Error error, String serializedResponse) {

                    }
                });
            }
        }
    }

    @Override
    protected boolean resolveSyncConflicts(List<SMExclusionListVO> conflictedItems) {
        return false;
    }

}
