/*
 * Connects the games view to its host. The view gets this host's activity for cursor management,
 * and the view's header clicks are relayed to the inherited delegate. When a game row is tapped,
 * the fragment first tries to launch an installed app for one of the game's package ids. If that
 * fails, it opens the game's url with a view intent. The list is re-read from the controller on
 * every onStart, and data source and delegate are set before the view is returned.
 */
package com.meldelix.sdk.msc.ui.games;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

public class MSCGamesFragment extends MSCBaseFragment
implements MSCGamesView$MSCGamesViewDataSource, MSCGamesView$MSCGamesViewDelegate {

    public MSCGamesView mMscGamesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.msc_games_fragment, container, false);
        mMscGamesView = (MSCGamesView) root.findViewById(R.id.msc_games_view);
        mMscGamesView.setDataSource(this);
        mMscGamesView.setDelegate(this);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on each start re-reads the games, so changes made while the screen was hidden
        // show up when the user returns.
        mMscGamesView.refreshGamesList();
    }

    @Override
    public void onCloseView(View view) {
        // The header back button ends here, while the close button ends at onCloseMsc below.
        this.mDelegate.onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View view) {
       this.mDelegate.onCloseButtonClicked();
    }

    @Override
    public void onGameClick(Cursor cursor, int pos) {
        // moveToPosition fails when pos is outside the cursor's rows, and the tap is then ignored.
        if (cursor == null || !cursor.moveToPosition(pos)) {
            return;
        }

        String gameId = cursor.getString(cursor.getColumnIndex("gmid"));
        // The position is tracked as text, so a tap on the fourth row (pos 3) sends "3" with the
        // gmid.
        MSCManager.getZTrack().gamesPageClick(String.valueOf(pos), gameId);

        try {
            // A gmid that is not a number throws here. It is caught below along with any
            // controller failure, and control falls through to the url launch.
            int igid = Integer.parseInt(gameId);
            GamesController gc = GamesController.getSharedInstance(getActivity());

            Object exposeObject = gc.getGamePackageIds(igid).getCustomResponse();
            // Only a String[] response counts as package ids. Any other result skips straight to
            // the url.
            if (exposeObject instanceof String[]) {
                String[] packageIds = (String[]) exposeObject;
                // The first package with a launch intent wins, and the return after starting it
                // keeps the url fallback from also running.
                for (String s : packageIds) {
                    // try from first entry to last or until valid entry is found
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(s);
                    if (intent != null) {
                        // valid packageid, start that application
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK is needed because the intent is started from the application
                        // context, which has no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().getApplication().startActivity(intent);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // no package ids or failure parsing
        }

        // no package ids for game, no known installed applications for game launch using url
        String playUrl = cursor.getString(cursor.getColumnIndex("url"));
        // This is reached when no package could be launched, including after a parse or controller
        // failure. It opens the row's "url" column with a generic view intent.
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(playUrl));
        getActivity().getApplication().startActivity(intent);
    }

    /**
     * Supplies the host activity the view uses to manage its cursor; getActivity returns null
     * while the fragment is detached.
     */
    @Override
    public Activity getFragmentActivity() {
        return this.getActivity();
    }

}
