/*
 * Static helpers for the friend list rows: the layout id, a has-friends check, icon loading, and
 * the friend actions offered through dialogs. Each action first takes the row's AtomicBoolean lock
 * with lockRow, which disables the cell and button, and then calls FriendsController.
 * restoreRowStates gives the lock and controls back on the view's thread, either at once or from
 * RowListener when the server answers. Dialog click listeners carry the row state into these
 * methods, so a second tap while an action is running is dropped.
 */
package com.meldelix.sdk.msc;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.controllers.FriendsController;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the friend list cells share: their layout, their pictures and the actions on a friend
 * (add, invite, confirm or deny a request, ignore a suggestion). While an action runs, the row's
 * controls are disabled and areActionsLocked is set, so one row acts once at a time.
 */
public final class MSCFriendCellHelper {

    static final String TAG = "MSCFriendCellHelper";

    /**
     * Private so the class is only a holder of static methods.
     */
    private MSCFriendCellHelper() {
    }

    public static int getFriendsCellResId() {
        return R.layout.msc_friends_cell;
    }

    public static boolean hasFriends(Context context, MscSession.SNID snid) {
        ControllerResponse response = FriendsController.getInstance(context).getFriends(snid, null, false);
        // A null response or a null cursor counts as no friends.
        Cursor cursor = response == null ? null : response.getCursor();
        boolean hasFriends = cursor != null && cursor.getCount() > 0;
        // Closed here because only the cursor's count is needed.
        if (cursor != null) {
            cursor.close();
        }
        return hasFriends;
    }

    /**
     * Shows the picture at the url in the view once it is loaded.
     */
    public static void setIconImage(ImageView imageView, String url) {
        Bitmap bitmap = MSCUtils.getImageHandlerInstance().fetchImage(imageView.getContext(), url,
            MSCUtils.getImageKeyFromUrl(url), false, new MSCFriendCellHelperIconImageListener(imageView), true);
        // A non-null result means the picture was already at hand, so it is set right away.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the picture in a list row's view, unless the row was reused for another position by
     * the time the picture is loaded.
     */
    public static void setIconImage(ListView listView, ImageView imageView, int position, String url) {
        // The tag records the position this request is for; a newer call on the same reused view
        // overwrites it.
        imageView.setTag(position);
        Bitmap bitmap = MSCUtils.getImageHandlerInstance().fetchImage(imageView.getContext(), url,
            MSCUtils.getImageKeyFromUrl(url), false, new MSCFriendCellHelperListRowIconImageListener(imageView, listView, position), true);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Builds, without showing, a dialog titled with the friend's name, whose confirm button
     * accepts the request and whose deny button refuses it, both acting on the row captured here.
     */
    public static AlertDialog buildFriendRequestActionDialog(AtomicBoolean areActionsLocked, View cell, View button,
            MSCFriendCellHelper$FriendsCellData data, Runnable onRefreshViewRunnable, String path) {
        return new AlertDialog.Builder(cell.getContext())
            .setTitle(displayName(data))
            .setPositiveButton(R.string.MSC_Friends_Dialog_Confirm,
                new MSCFriendCellHelperConfirmFriendRequestClickListener(areActionsLocked, cell, button, data, onRefreshViewRunnable, path))
            .setNegativeButton(R.string.MSC_Friends_Dialog_Deny,
                new MSCFriendCellHelperDenyFriendRequestClickListener(areActionsLocked, cell, data, onRefreshViewRunnable))
            .create();
    }

    /**
     * Same shape for a suggested friend: the add button sends a WFN invite, and the negative
     * button, labelled cancel, is wired to the ignore listener.
     */
    public static AlertDialog buildSuggestedFriendsActionDialog(AtomicBoolean areActionsLocked, View cell, View button,
            MSCFriendCellHelper$FriendsCellData data, Runnable onRefreshViewRunnable, String path) {
        return new AlertDialog.Builder(cell.getContext())
            .setTitle(displayName(data))
            .setPositiveButton(R.string.basic_add_friend_button,
                new MSCFriendCellHelperAddSuggestedFriendClickListener(areActionsLocked, cell, button, data, onRefreshViewRunnable, path))
            .setNegativeButton(R.string.basic_cancel,
                new MSCFriendCellHelperIgnoreSuggestedFriendClickListener(areActionsLocked, cell, data, onRefreshViewRunnable))
            .create();
    }

    /**
     * Example: with an empty user name, first name A and last name B give "A B"; a null first or
     * last name is concatenated as the text "null".
     */
    private static String displayName(MSCFriendCellHelper$FriendsCellData data) {
        return data.mUserName != null && !data.mUserName.isEmpty() ? data.mUserName
            : data.mFirstName + " " + data.mLastName;
    }

    /**
     * Disables the row and sets the lock; false when an action of the row is already running.
     */
    private static boolean lockRow(AtomicBoolean areActionsLocked, View cell, View button) {
        // compareAndSet takes the lock atomically, so two taps racing on the same row cannot both
        // start an action.
        if (!areActionsLocked.compareAndSet(false, true)) {
            return false;
        }
        cell.setEnabled(false);
        if (button != null) {
            button.setEnabled(false);
        }
        return true;
    }

    /**
     * Posting runs the reset on the cell's UI thread, so it can be called from a response
     * callback; the lock is cleared only after the controls are enabled again.
     */
    public static void restoreRowStates(final AtomicBoolean areActionsLocked, final View cell, final View button) {
        cell.post(new Runnable() {
            @Override
            public void run() {
                cell.setEnabled(true);
                if (button != null) {
                    button.setEnabled(true);
                }
                areActionsLocked.set(false);
            }
        });
    }

    public static void onAddSuggestedFriend(AtomicBoolean areActionsLocked, View cell, View button,
            MSCFriendCellHelper$FriendsCellData data, Runnable onRefreshViewRunnable, String path) {
        // Adding a suggested friend is the same WFN invite, sent for the friend's own zid.
        doInviteUserViaWFN(areActionsLocked, cell, button, data, data.mZid, onRefreshViewRunnable, path);
    }

    /**
     * Sends the user a WFN friend request and marks them invited.
     */
    public static void doInviteUserViaWFN(AtomicBoolean areActionsLocked, View cell, View button,
            MSCFriendCellHelper$FriendsCellData data, String zid, Runnable onRefreshViewRunnable, String path) {
        // The invite runnable runs at once on the calling thread, and only when the lock was
        // taken; it is handed the lock and controls along with the refresh callback.
        if (lockRow(areActionsLocked, cell, button)) {
            new MSCFriendCellHelperInviteViaWFNRunnable(zid, path, cell.getContext().getApplicationContext(), cell,
                onRefreshViewRunnable, areActionsLocked, button).run();
        }
    }

    public static void onIgnoreSuggestedFriend(AtomicBoolean areActionsLocked, View cell, String zid, String snid,
            String snuid, Runnable onRefreshViewRunnable) {
        // No server call is made here: the suggestion is marked ignored in the controller, the
        // list is refreshed directly, and the row is unlocked within the same call.
        if (lockRow(areActionsLocked, cell, null)) {
            FriendsController.getInstance(cell.getContext()).setSuggestedFriendIgnored(zid, true);
            onRefreshViewRunnable.run();
            restoreRowStates(areActionsLocked, cell, null);
        }
    }

    public static void onConfirmFriendRequest(final AtomicBoolean areActionsLocked, final View cell, final View button,
            MSCFriendCellHelper$FriendsCellData data, final String zid, final Runnable onRefreshViewRunnable,
            final String path) {
        if (lockRow(areActionsLocked, cell, button)) {
            Context context = cell.getContext().getApplicationContext();
            // Sent for a single zid; RowListener refreshes and unlocks the row when the controller
            // reports success, and on error only unlocks it.
            FriendsController.getInstance(context).confirmWFNFriendRequests(context, new String[] { zid },
                new RowListener(areActionsLocked, cell, button, onRefreshViewRunnable));
        }
    }

    public static void onDenyFriendRequest(AtomicBoolean areActionsLocked, View cell,
            MSCFriendCellHelper$FriendsCellData data, String zid, Runnable onRefreshViewRunnable) {
        // Deny locks only the cell, not the button, and RowListener is given null for the button
        // to match.
        if (lockRow(areActionsLocked, cell, null)) {
            Context context = cell.getContext().getApplicationContext();
            FriendsController.getInstance(context).denyWFNFriendRequests(context, new String[] { zid },
                new RowListener(areActionsLocked, cell, null, onRefreshViewRunnable));
        }
    }

    /**
     * Refreshes the list and frees the row when a friend operation ends.
     */
    private static final class RowListener implements MscResponseListener<Map<String, Boolean>> {
        private final AtomicBoolean mLocked;
        private final View mCell;
        private final View mButton;
        private final Runnable mRefresh;

        RowListener(AtomicBoolean locked, View cell, View button, Runnable refresh) {
            mLocked = locked;
            mCell = cell;
            mButton = button;
            mRefresh = refresh;
        }

        @Override
        public void onSuccess(MscTaskResult<Map<String, Boolean>> result) {
            // The refresh is posted before the unlock post, and posts to the same view run in
            // order, so the list is redrawn first.
            mCell.post(mRefresh);
            restoreRowStates(mLocked, mCell, mButton);
        }

        @Override
        public void onError(MscMeldelixError error) {
            // On error nothing is refreshed; the row is only unlocked so the user can try again.
            restoreRowStates(mLocked, mCell, mButton);
        }
    }
}
