/*
 * A lobby cell view that shows the signed-in user's profile title and avatar, a line of
 * game-record stats, and the current game's icon. Each refresh method gets a cursor from a
 * controller for the Meldelix WFN session and has the data source's activity manage it. It then
 * registers a content observer on that cursor, so a later change reruns the same refresh on a new
 * thread. Both cursor refreshes are synchronized on the view and read the activity through the
 * data source, so setDataSource must be called before either runs. Text and image updates are
 * posted to the target view rather than set directly.
 */
package com.meldelix.sdk.msc.ui.lobby.cells;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.controllers.GameRecordsController;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;
import com.meldelix.sdk.wfn.manager.R;

public class MSCLobbyCellProfile extends RelativeLayout {

    /**
     * Always "!" after initialize; the badge view holding it starts invisible and nothing shown
     * here makes it visible.
     */
    private String mBadgeText;
    private MSCLobbyCellProfileDataSource mDataSource;
    /**
     * Replaced on each profile refresh after the previous cursor is unregistered and closed, so at
     * most one profile cursor stays registered at a time.
     */
    private Cursor mCurrentManagedProfileCursor;
    /**
     * Also read by the profile refresh when it falls back to the details line, so that path shows
     * whatever stats cursor the last stats refresh left in place.
     */
    private Cursor mCurrentManagedCurrentUserGameRecordCursor;

    TextView mTitleTextView;
    TextView mDetailsTextView;
    ImageView mIconView;
    ImageView mGameIconImageView;

    private TextView mBadgeTextView;

    /**
     * With no Handler, onChange runs on the thread that sends the notification. The refresh is
     * moved to a new thread for each change, and the synchronized refresh method makes overlapping
     * threads run one after another.
     */
    private final ContentObserver mProfileCursorObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshProfilesCursorAndLoadDisplayImageAndTitle();
                }
            }).start();
        }
    };

    /**
     * Works like the profile observer but reruns the stats refresh; it stays registered only on
     * the current game-record cursor.
     */
    private final ContentObserver mGameRecordsCursorObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshGameStatsAndDescriptionStats();
                }
            }).start();
        }
    };


    public MSCLobbyCellProfile(Context context) {
        super(context);
        initialize(context);
    }


    public MSCLobbyCellProfile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    public MSCLobbyCellProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }


    /**
     * Inflates the cell layout into this view, so the child views looked up next exist only after
     * inflation.
     */
    private void initialize(Context context) {
        LayoutInflater.from(context).inflate(R.layout.msc_lobby_cell_profile, this);

        mTitleTextView = (TextView)findViewById(R.id.lobby_cell_title);
        mDetailsTextView = (TextView)findViewById(R.id.lobby_cell_details);
        mIconView = (ImageView)findViewById(R.id.lobby_cell_icon_image);
        mGameIconImageView = (ImageView)findViewById(R.id.lobby_cell_game_icon);

        mBadgeText = "!";
        mBadgeTextView = (TextView)findViewById(R.id.lobby_cell_badge);
        mBadgeTextView.setText(mBadgeText);
        mBadgeTextView.setVisibility(View.INVISIBLE);
    }

    public void onActivityStart() {
        // Reports the badge value returned by getBadgeValue, not the badge text shown.
        MSCManager.getZTrack().lobbyProfileButton("load", this.getBadgeValue());
    }

    public String getBadgeValue() {
        // Always "0", whatever mBadgeText holds.
        return String.valueOf(0);
    }

    public void setDataSource(MSCLobbyCellProfileDataSource dataSource) {
        mDataSource = dataSource;
    }


    public void refreshGameIcon() {
        // Load image from server (if not in local storage)
        String imageURL = MSCUtils.getGameIconUrl(MSCManager.getAppId());
        // fetchImage returns a bitmap at once when one is available; otherwise the listener sets
        // the downloaded image later, after the fallback below has already been posted. An empty
        // or null URL skips the fetch entirely.
        Bitmap iconImage = TextUtils.isEmpty(imageURL) ? null :
        MSCUtils.getImageHandlerInstance().fetchImage(getContext(), imageURL, MSCUtils.getImageKeyFromUrl(imageURL), false, new ImageListener() {
            @Override
            public void onDownloadImage(String url, Integer key, final Bitmap image) {
                mGameIconImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGameIconImageView.setImageBitmap(image);

                    }
                });
            }
            @Override
            public void onDownloadImageError(String url, Integer key) {
            }
        }, true);

        final Bitmap icon = iconImage;

        // Shows the returned bitmap, or the bundled games icon until a download callback replaces
        // it; a failed download leaves the bundled icon.
        mGameIconImageView.post(new Runnable() {
            @Override
            public void run() {
                if (icon != null) {
                    mGameIconImageView.setImageBitmap(icon);
                } else {
                    mGameIconImageView.setImageResource(R.drawable.icon_games_w70);
                }

            }
        });
    }

    public synchronized void refreshProfilesCursorAndLoadDisplayImageAndTitle() {

        // Closes and unregisters the old cursor before checking the activity, so a null activity
        // ends with no profile cursor and no UI change.
        Activity activity = mDataSource.getViewFragmentActivity();
        CursorUtils.unregisterObserverAndClose(mCurrentManagedProfileCursor, mProfileCursorObserver, activity);
        mCurrentManagedProfileCursor = null;

        if (activity != null) {
            MscSession wfnSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
            // With no session there is no profile to query: the details line and the default
            // avatar are shown, and the title is left as it was.
            if (wfnSession == null) {
                refreshCurrentUserGameRecordsDetails();
                refreshDisplayIcon(null);
                return;
            }

            ControllerResponse response = ProfilesController.getInstance(activity).getProfiles(MscSession.SNID.getSNID(wfnSession.getSnid()), wfnSession.getZid(), false);
            if (response != null && response.getCursor() != null) {
                mCurrentManagedProfileCursor = response.getCursor();
                activity.startManagingCursor(mCurrentManagedProfileCursor);
                mCurrentManagedProfileCursor.registerContentObserver(mProfileCursorObserver);


                // Only the first row is read; an empty cursor falls through to the same fallback
                // as a missing response.
                if (mCurrentManagedProfileCursor.moveToFirst()) {
                    String username = getCursorStringData(mCurrentManagedProfileCursor, "username");
                    String firstname = getCursorStringData(mCurrentManagedProfileCursor, "firstname");
                    String lastname = getCursorStringData(mCurrentManagedProfileCursor, "lastname");

                    // Set Title
                    refreshTitleText(username, firstname, lastname);

                    // Load image from server (if not in local storage)
                    String imageURL = getCursorStringData(mCurrentManagedProfileCursor, "image");
                    refreshDisplayIcon(imageURL);
                    // Returning here skips the details refresh, so in this case the stats line
                    // changes only through the stats refresh.
                    return;
                }
            }
            // Reached when the response or its cursor is null or has no rows; the title is not
            // changed.
            refreshCurrentUserGameRecordsDetails();
            refreshDisplayIcon(null);
        }
    }

    public synchronized void refreshGameStatsAndDescriptionStats() {
        Activity activity = mDataSource.getViewFragmentActivity();
        // Same swap pattern as the profile refresh: the old stats cursor is released before a new
        // one is requested.
        CursorUtils.unregisterObserverAndClose(mCurrentManagedCurrentUserGameRecordCursor, mGameRecordsCursorObserver, activity);
        mCurrentManagedCurrentUserGameRecordCursor = null;

        if (activity != null) {
            MscSession wfnSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
            if (wfnSession == null) {
                // Without a session the details line is left untouched, unlike the profile path.
                return;
            }

            ControllerResponse response = GameRecordsController.getInstance(activity).getUserGameRecords(MscSession.SNID.getSNID(wfnSession.getSnid()), wfnSession.getZid());
            if (response != null && response.getCursor() != null) {
                mCurrentManagedCurrentUserGameRecordCursor = response.getCursor();
                activity.startManagingCursor(mCurrentManagedCurrentUserGameRecordCursor);
                mCurrentManagedCurrentUserGameRecordCursor.registerContentObserver(mGameRecordsCursorObserver);

                refreshCurrentUserGameRecordsDetails();
            } else {
                // No cursor means no stats to show, so the game-name text is used instead.
                setDefaultDetailsText();
            }
        }
    }

    private void refreshCurrentUserGameRecordsDetails() {
        // Only the first row is read; an empty cursor or none at all leads to the default text.
        if (mCurrentManagedCurrentUserGameRecordCursor != null && mCurrentManagedCurrentUserGameRecordCursor.moveToFirst()) {
            int days = 0;
            int wins = 0;
            // An exception while reading keeps whatever was read before it, starting from 0, so a
            // failed read of either column leads to the default text below.
            try {
                int playerWonIndex = mCurrentManagedCurrentUserGameRecordCursor.getColumnIndex("wins");
                wins = mCurrentManagedCurrentUserGameRecordCursor.getInt(playerWonIndex);
                int daysIndex = mCurrentManagedCurrentUserGameRecordCursor.getColumnIndex("days");
                days = mCurrentManagedCurrentUserGameRecordCursor.getInt(daysIndex);

            } catch (Exception ex) {
            }

            // Both values must be positive. For example, wins 3 and days 0 fails this check and
            // shows the game-name text. The format string receives days first, then wins.
            if (wins > 0 && days > 0) {
                setDetailsHtmlText(getContext().getString(R.string.MSC_Lobby_cell_Description_Profile_Has_Stats, days, wins));
                return;
            }
        }

        setDefaultDetailsText();
    }

    /**
     * The activity must be non-null here. A non-localized label is used directly when set, and the
     * package label is looked up only when it is null.
     */
    private void setDefaultDetailsText() {
        String gameName = null;
        Activity activity = mDataSource.getViewFragmentActivity();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        if (applicationInfo.nonLocalizedLabel != null) {
            gameName = applicationInfo.nonLocalizedLabel.toString();
        }

        if (gameName == null) {
            try {
                PackageManager packageManager = activity.getPackageManager();
                ApplicationInfo applicationSpecificInfo = packageManager.getApplicationInfo(applicationInfo.packageName, 0);
                gameName = packageManager.getApplicationLabel(applicationSpecificInfo).toString();
            } catch(Exception e) {
                // Suppress
            }
        }

        // If neither label lookup gives a name, the details text is left unchanged.
        if (gameName != null) {
            setDetailsHtmlText(getContext().getString(R.string.MSC_Lobby_cell_Description_Profile_No_Stats, gameName));
        }
    }

    /**
     * Parses the string as HTML so resource strings can carry markup. Posting lets the observer
     * threads call it off the view's thread.
     */
    public void setDetailsHtmlText(final String text) {
        this.mDetailsTextView.post(
                new Runnable() {
                    public void run() {
                        mDetailsTextView.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
                    }
                }
        );
    }

    /**
     * Returns null when the column is absent or the read throws, so callers must handle null.
     */
    private String getCursorStringData(Cursor cursor, String columnName) {
        String ret = null;
        try {
            int columnIndex = cursor.getColumnIndex(columnName);
            ret = cursor.getString(columnIndex);
        } catch(Exception ex) {
            // Suppress
        }
        return ret;
    }

    /**
     * A non-empty username is used alone. Otherwise the title is first name and last name, with a
     * space only when both are present. For example, empty username, firstname "A" and lastname
     * "B" give "A B". With only lastname "B" the title is "B", and with all three empty it is "".
     */
    private void refreshTitleText(String username, String firstname, String lastname) {
        final StringBuilder titleData = new StringBuilder();
        if (!TextUtils.isEmpty(username)) {
            titleData.append(username);
        } else {
            if (!TextUtils.isEmpty(firstname)) {
                titleData.append(firstname);
            }
            if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(lastname)) {
                titleData.append(' ');
            }
            if (!TextUtils.isEmpty(lastname)) {
                titleData.append(lastname);
            }
        }

        mTitleTextView.post(new Runnable() {
            @Override
            public void run() {
                mTitleTextView.setText(titleData.toString());
            }
        });
    }

    private void refreshDisplayIcon(String imageURL) {
        // Same fetch pattern as the game icon. An immediate bitmap is used at once, and a later
        // download is set through the listener.
        Bitmap userImage = TextUtils.isEmpty(imageURL) ? null :
        MSCUtils.getImageHandlerInstance().fetchImage(getContext(), imageURL, MSCUtils.getImageKeyFromUrl(imageURL), false, new ImageListener() {
            @Override
            public void onDownloadImage(String url, Integer key, final Bitmap image) {
                mIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        mIconView.setImageBitmap(image);

                    }
                });
            }

            @Override
            public void onDownloadImageError(String url, Integer key) {
            }
        }, true);

        final Bitmap icon = userImage;

        mIconView.post(new Runnable() {
            @Override
            public void run() {
                if (icon != null) {

                    mIconView.setImageBitmap(icon);
                } else {
                    // Used for a missing URL or no immediate bitmap; a later successful download
                    // replaces it.
                    mIconView.setImageBitmap(MSCUtils.getDefaultUserImage(getContext(), R.drawable.profile_pic_default));
                }
            }
        });
    }

    /**
     * Supplies the activity that owns the cursors. A null return makes both cursor refreshes
     * release their cursor and stop, but setDefaultDetailsText assumes non-null.
     */
    public interface MSCLobbyCellProfileDataSource {

        abstract Activity getViewFragmentActivity();

    }
}
