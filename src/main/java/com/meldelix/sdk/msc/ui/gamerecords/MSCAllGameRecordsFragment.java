/*
 * Inflates the all-game-records layout and makes itself the data source and delegate of the
 * MSCAllGameRecordsView inside it. Each time it starts, it asks that view to reload the records
 * for the stored zid. Back and close taps from the view go to the delegate kept by the base
 * fragment. Play taps try to launch an installed package for the game and otherwise open the
 * game's URL with an ACTION_VIEW intent.
 */
package com.meldelix.sdk.msc.ui.gamerecords;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.ui.MSCBaseFragment;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAllGameRecordsFragment extends MSCBaseFragment implements MSCAllGameRecordsView.MSCAllGameRecordsViewDataSource, MSCAllGameRecordsView.MSCAllGameRecordsViewDelegate {
    // ////////////////////////////////////
    // Members
    // ////////////////////////////////////
    public MSCAllGameRecordsView mMscAllGameRecordsView;
    /**
     * zid of the user whose records are shown. The hosting activity sets it before the fragment
     * starts, and null is passed through to the view unchanged.
     */
    private String mZid;

    // ////////////////////////////////////
    // Setters
    // ////////////////////////////////////
    public void setZid(String zid) {
        mZid = zid;
    }
    
    // ////////////////////////////////////
    // Overriden Methods
    // ////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.msc_gamerecords_allgames_fragment, container, false);
        mMscAllGameRecordsView = (MSCAllGameRecordsView) rootView.findViewById(R.id.msc_gamerecords_allgames_view);
        mMscAllGameRecordsView.setDataSource(this);
        mMscAllGameRecordsView.setDelegate(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because this runs on every start, coming back to the screen queries the records again.
        // mZid must already be set at this point.
        mMscAllGameRecordsView.refreshAllGameRecords(mZid);
    }

    @Override
    public void onCloseView(View callingView) {
        mDelegate.onBackButtonClicked();
    }

    @Override
    public void onCloseMsc(View callingView) {
        mDelegate.onCloseButtonClicked();
    }

    /**
     * Handles a tap on a row given as a cursor and position. Nothing happens if the cursor is null
     * or the position can't be reached. It uses the same launch-or-open logic as
     * onPlayButtonClicked, but the fallback URL comes from the row's "url" column.
     */
    public void onGameClick(Cursor cursor, int position) {
        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                String gameId = cursor.getString(cursor.getColumnIndex("gmid"));

                try {
                    // A non-numeric gmid throws here. The catch then ends the attempt, so the
                    // row's URL is opened.
                    int iGameId = Integer.parseInt(gameId);

                    ControllerResponse response = GamesController.getSharedInstance(getActivity()).getGamePackageIds(iGameId);
                    Object responseObj = response.getCustomResponse();
                    if (responseObj instanceof String[]) {
                        String[] packageIds = (String[]) responseObj;

                        // Package ids are tried in order and the first one with a launch intent is
                        // started. For example, with ["a", "b"] where only b is installed, "a"
                        // yields a null intent and b is launched. If none is installed, or the
                        // response isn't a String[], the URL is opened.
                        for (String packageId : packageIds) {
                            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageId);
                            if (i != null) {
                                // NEW_TASK is required because the intent is started from the
                                // Application context, not from an Activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                getActivity().getApplication().startActivity(i);
                                // Returning here skips the URL fallback below.
                                return;
                            }
                        }
                    }
                } catch (Exception e) { }

                // Game not installed: open its store page instead
                String url = cursor.getString(cursor.getColumnIndex("url"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(Uri.parse(url));
                getActivity().getApplication().startActivity(intent);
            }
        }
    }

    @Override
    public Activity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onPlayButtonClicked(String url, String gameId) {
        try {
            int iGameId = Integer.parseInt(gameId);

            ControllerResponse response = GamesController.getSharedInstance(getActivity()).getGamePackageIds(iGameId);
            Object responseObj = response.getCustomResponse();
            if (responseObj instanceof String[]) {
                String[] packageIds = (String[]) responseObj;

                for (String packageId : packageIds) {
                    Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(packageId);
                    if (i != null) {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().getApplication().startActivity(i);
                        return;
                    }
                }
            }
        } catch (Exception e) { }

        // Game not installed: open its store page instead
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.parse(url));
        getActivity().getApplication().startActivity(intent);
    }

    public interface MSCAllGameRecordsFragmentDelegate extends MSCBaseFragmentDelegate {
    }
}
