/*
 * Shows a user profile screen. It inflates its layout, wires up the header and the embedded
 * game-records view, and fills its fields from database cursors obtained through the profile and
 * game-records controllers. refreshProfile queries both cursors. Each cursor is swapped into a
 * managed-cursor field and registered with a content observer, which re-queries on the UI thread
 * through post when the data changes. The first profile row becomes mProfile, and
 * populateProfileFields then sets up the buttons for mProfileState, applies privacy rules,
 * computes a completion percentage and loads the avatar. setDataSource, setProfileState and
 * setDelegate must be called before refreshProfile or any click, because those paths dereference
 * mDataSource and mDelegate and read the state.
 */
package com.meldelix.sdk.msc.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.sdk.msc.ControllerResponse;
import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscSession.SNID;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.api.services.Friends;
import com.meldelix.sdk.msc.api.services.Profile;
import com.meldelix.sdk.msc.api.services.UserPrivacy;
import com.meldelix.sdk.msc.controllers.AccountsController;
import com.meldelix.sdk.msc.controllers.GameRecordsController;
import com.meldelix.sdk.msc.controllers.GamesController;
import com.meldelix.sdk.msc.controllers.ProfilesController;
import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.msc.ui.MSCHeaderView.MSCHeaderViewListener;
import com.meldelix.sdk.msc.ui.gamerecords.MSCGameRecordsGamesCell.MSCGameRecordsGamesDataSource;
import com.meldelix.sdk.msc.ui.gamerecords.MSCGameRecordsView;
import com.meldelix.sdk.msc.ui.gamerecords.MSCGameRecordsView.MSCGameRecordsDataSource;
import com.meldelix.sdk.msc.ui.gamerecords.MSCGameRecordsView.MSCGameRecordsViewDelegate;
import com.meldelix.sdk.msc.util.CursorUtils;
import com.meldelix.sdk.msc.util.Log;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.msc.util.images.ImageListener;
import com.meldelix.sdk.wfn.manager.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the data source and delegate of the embedded game-records view and as the header's
 * listener, so game-record callbacks and header clicks all arrive here and are forwarded to
 * mDelegate.
 */
public class MSCProfileView extends RelativeLayout implements
		MSCGameRecordsGamesDataSource, MSCGameRecordsDataSource, MSCGameRecordsViewDelegate, MSCHeaderViewListener {

	static final String TAG = MSCProfileView.class.getSimpleName();

	/**
	 * Keys passed to UserPrivacy.isFieldPrivate when deciding whether a field may be displayed.
	 */
	private static final String PRIVACY_FIRST_NAME = "firstName";
	private static final String PRIVACY_LAST_NAME = "lastName";
	private static final String PRIVACY_LOCATION = "location";
	/**
	 * Experiment name whose value chooses which of two add-friend views the add and hide helpers
	 * operate on.
	 */
	private static String ADD_FRIENDS_BUTTON_EXP_NAME = "mscFriendsAddInvite";

	private MSCHeaderView mHeader;
	MSCProfileView$MSCProfileViewDataSource mDataSource;
	MSCProfileView$MSCProfileViewDelegate mDelegate;

	/**
	 * Selects the button layout and privacy handling. State 0 shows the edit button, bypasses
	 * privacy and enables the completion cell. States 1, 2, 4 and 8 show friend buttons. Any other
	 * value, including this initial -1, hits only the default case.
	 */
	private int mProfileState = -1;
	/**
	 * Set once the first profile row is read. While it is non-null, refreshProfile and the profile
	 * observer stop re-querying and only refresh the avatar.
	 */
	Profile mProfile;
	/**
	 * Experiment value 0 targets add_friend_button and 1 targets profile_add_game_friend_variant2.
	 */
	private int mAddFriendButtonExperimentVariant = -1;

	private MSCGameRecordsView mGameRecordsView;

	private MscSession mSession;

	public MSCProfileView(Context context) {
		super(context);
		initialize();
	}

	public MSCProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MSCProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize() {
		// Inflating with this as the root attaches the layout as children, which is what lets the
		// findViewById calls below and elsewhere resolve.
		LayoutInflater.from(getContext()).inflate(R.layout.zln_profile_view_display_profile, this);
		this.mHeader = (MSCHeaderView) findViewById(R.id.header);
		this.mHeader.setTitle(getContext().getString(R.string.MSC_Profiles_TitleText));
		this.mHeader.showCloseButton(true);
		this.mHeader.showBackButton(true);
		this.mHeader.setMSCHeaderListener(this);

		String buttonAddFriendVariant = MSCManager.getWfnExperimentValue(ADD_FRIENDS_BUTTON_EXP_NAME);
		// A missing experiment value defaults to variant 0. A value that is not an integer makes
		// parseInt throw from inside the constructor.
		mAddFriendButtonExperimentVariant = (buttonAddFriendVariant == null) ? 0 : Integer.parseInt(buttonAddFriendVariant);

		// Setup the game records content view.
		this.mGameRecordsView = (MSCGameRecordsView) findViewById(R.id.msc_gamerecords_view);
		// The game-records view pulls its data and reports play clicks back through this instance.
		this.mGameRecordsView.setDataSource(this);
		this.mGameRecordsView.setDelegate(this);
		this.mGameRecordsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDelegate.onGamesCellClicked(view);
			}
		});
	}

	protected void initializeButtons() {
		// Runs from populateProfileFields, so buttons are configured only after a profile row has
		// been read and the state has been set.
		mSession = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(SNID.MeldelixWFN);
		switch(this.mProfileState)
		{
		case 0:
			ImageView editProfileBtn = (ImageView) findViewById(R.id.edit_profile_button);

			editProfileBtn.setVisibility(View.VISIBLE);

			editProfileBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDelegate.onEditProfileClicked();
				}
			});
			break;
		case 1:
			showFriendButtons();
			break;
		// State 2 shows the friend menu plus the add-friend button chosen by the experiment
		// variant and the promotional text.
		case 2:
			showFriendButtons();
			showAddFriendButton();
			TextView gameFriendText = (TextView) findViewById(R.id.profile_promote_add_game_friend);
			gameFriendText.setVisibility(View.VISIBLE);
			break;
		// States 4 and 8 behave identically here: friend menu shown, add-friend button hidden.
		case 4:
			showFriendButtons();
			hideAddFriendButton();
			break;
		case 8:
			showFriendButtons();
			hideAddFriendButton();
			break;
		default:
			break;
		}
		//common buttons
		ImageView menuButton = (ImageView) findViewById(R.id.edit_friend_button);
		// The menu listener is attached for every state, even when the button stays at its layout
		// visibility.
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDelegate.onReportRemoveFriendButtonClicked();
			}
		});
	}

	private void hideAddFriendButton() {
		View addFriendButton = null;
		// Only variants 0 and 1 map to a view. Any other value leaves addFriendButton null before
		// setVisibility.
		if (mAddFriendButtonExperimentVariant == 0) {
			addFriendButton = findViewById(R.id.add_friend_button);
		} else if (mAddFriendButtonExperimentVariant == 1) {
			addFriendButton = findViewById(R.id.profile_add_game_friend_variant2);
		}
		addFriendButton.setVisibility(View.GONE);
	}

	private void showAddFriendButton() {
		View addFriendButton = null;
		if (mAddFriendButtonExperimentVariant == 0) {
			addFriendButton = findViewById(R.id.add_friend_button);
		} else if (mAddFriendButtonExperimentVariant == 1) {
			addFriendButton = findViewById(R.id.profile_add_game_friend_variant2);
		}
		// The click handler captures mProfile at click time, so it sends whichever profile is
		// loaded when the button is pressed.
		addFriendButton.setVisibility(View.VISIBLE);
		addFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add friend
				JSONArray zids = new JSONArray();
				zids.put(mProfile.getZid());
				// Sends a one-element array holding the profile's zid. The outcome goes to the
				// shared listener built from this view.
				Friends.add(zids, mAddFriendBooleanResponseListener);
			}
		});
	}

	/**
	 * Swaps the owner's edit button for the friend menu button.
	 */
	private void showFriendButtons() {
		ImageView friendButton = (ImageView) findViewById(R.id.edit_friend_button);
		ImageView editProfileBtn = (ImageView) findViewById(R.id.edit_profile_button);

		friendButton.setVisibility(View.VISIBLE);
		editProfileBtn.setVisibility(View.GONE);

	}

	public void setDataSource(MSCProfileView$MSCProfileViewDataSource dataSource) {
		this.mDataSource = dataSource;
	}

	public void setDelegate(MSCProfileView$MSCProfileViewDelegate delegate) {
		this.mDelegate = delegate;
	}

	/**
	 * Loads the profile and game records once per profile. If there is no WFN session or a profile
	 * is already held, only the avatar is refreshed.
	 */
	public void refreshProfile() {
		try {
			MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(SNID.MeldelixWFN);

			if (session != null && this.mProfile == null) {
				// A null data-source zid falls back to the session's own zid. For example, with a
				// data-source zid of null and a session zid of "42", both queries below use "42".
				String zid = null != mDataSource.getZid() ? mDataSource.getZid() : session.getZid();

				// fetch the account auth info
				AccountsController.getInstance(this.getContext()
						.getApplicationContext()).fetchAccountAuthInfo(
						SNID.MeldelixWFN, mDataSource.getZid(),
						this.getContext().getApplicationContext(), null);

				// The auth fetch just above receives the data-source zid directly rather than this
				// fallback.
				ControllerResponse profileCursorResponse = ProfilesController
						.getInstance(this.getContext().getApplicationContext())
						.getProfiles(SNID.MeldelixWFN, zid, true);
				updateAdapterCursor(profileCursorResponse);

				ControllerResponse gameRecordsCursorResponse = GameRecordsController.getInstance(getContext()).getUserGameRecords(SNID.MeldelixWFN, zid);
				// Game records are queried only on this first-load path. Later updates come
				// through mGameRecordsCursorContentObserver.
				updateGameRecordsAdapterCursor(gameRecordsCursorResponse);
			} else {
				setAvatarForProfile();
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			Resources resources = getContext().getResources();
			String toastMsg = resources
					.getString(R.string.MSC_Profile_LoadProfileError);
			Toast.makeText(getContext().getApplicationContext(), toastMsg,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Built with a null Handler, so onChange runs on whatever thread delivers the notification;
	 * post moves the re-query onto this view's UI thread.
	 */
	private final ContentObserver mProfileContentObserver = new ContentObserver(null) {
		public void onChange(boolean selfChange) {
			post(new Runnable() {
				public void run() {
					MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager()
							.getSession(SNID.MeldelixWFN);

					// Stops re-querying once a profile has been built, so later data changes do
					// not rebuild the fields.
					if (session != null && mProfile == null) {
						String zid = (mDataSource.getZid() != null) ? mDataSource
								.getZid() : session.getZid();
						ControllerResponse cursorResponse = ProfilesController
								.getInstance(
										getContext().getApplicationContext())
								.getProfiles(SNID.MeldelixWFN, zid, true);
						updateAdapterCursor(cursorResponse);
					}
				}
			});
		}
	};

	/**
	 * Unlike the profile observer, this one re-queries on every change, whether or not a profile
	 * is loaded.
	 */
	private final ContentObserver mGameRecordsCursorContentObserver = new ContentObserver(null) {
		public void onChange(boolean selfChange) {
			post(new Runnable() {
				public void run() {
					MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(MscSession.SNID.MeldelixWFN);
					if (session != null) {
						String zid = (mDataSource.getZid() != null) ? mDataSource.getZid() : session.getZid();
						ControllerResponse cursorResponse = GameRecordsController.getInstance(getContext()).getUserGameRecords(SNID.MeldelixWFN, zid);
						updateGameRecordsAdapterCursor(cursorResponse);
					}
				}
			});
		}
	};


	private Cursor mCurrentManagedCursor;
	private Cursor mCurrentGameRecordsManagedCursor;

	final void updateAdapterCursor(ControllerResponse cursorResponse) {

		// A missing cursor keeps the current profile and only refreshes the avatar, showing the
		// default image if there is no profile yet.
		if (cursorResponse == null || cursorResponse.getCursor() == null) {
			setAvatarForProfile();
			return;
		}

		Activity viewFragmentActivity = mDataSource.getFragmentActivity();

		// The previous cursor is released together with its observer before being replaced, so
		// only one cursor at a time is registered with mProfileContentObserver.
		CursorUtils.unregisterObserverAndClose(mCurrentManagedCursor,
				mProfileContentObserver, viewFragmentActivity);

		// Finally, set the new managed cursor to null (always).
		mCurrentManagedCursor = null;

		//bail if no valid activity was returned.
		if (viewFragmentActivity == null) {
			// With no activity the old cursor is already released, so the field stays null and the
			// new cursor is neither managed nor observed.
			return;
		}

		// Set the new internal cursor, and register for notifications.
		mCurrentManagedCursor = cursorResponse.getCursor();
		this.mDataSource.getFragmentActivity().startManagingCursor(
				mCurrentManagedCursor);
		mCurrentManagedCursor.registerContentObserver(mProfileContentObserver);
		// Only the first row is read. An empty cursor stays registered but leaves mProfile and the
		// fields untouched.
		if (mCurrentManagedCursor.moveToFirst()) {
			JSONObject privacy;
			try {
				String privacyJSONString = mCurrentManagedCursor.getString(mCurrentManagedCursor
						.getColumnIndex("privacy"));
				// A null or empty string gives null privacy, and malformed JSON does the same through
				// the catch below.
				privacy = (!TextUtils.isEmpty(privacyJSONString)) ? new JSONObject(privacyJSONString) : null;
			} catch (JSONException e) {
				privacy = null;
				e.printStackTrace();
			}
			// Each constructor argument is read by column name, in the order Profile's constructor
			// expects.
			Profile profile = new Profile(
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("zid")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("firstname")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("lastname")),

					new UserPrivacy(privacy),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("lastUpdate")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("image")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("imageId")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("location")),
					mCurrentManagedCursor
							.getString(mCurrentManagedCursor
									.getColumnIndex("locationName")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("gender")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("birthday")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("imageLock")),
					mCurrentManagedCursor.getString(mCurrentManagedCursor
							.getColumnIndex("textLock")),
					mCurrentManagedCursor.getString(
							mCurrentManagedCursor
									.getColumnIndex("username")),
					mCurrentManagedCursor.getString(
							mCurrentManagedCursor
									.getColumnIndex("phone")));
			this.mProfile = profile;
			// Buttons and fields are built only after mProfile is assigned, because
			// populateProfileFields reads it throughout.
			populateProfileFields();

		}

	}

	/**
	 * Safely and robustly applies changes made to the underlying game records cursor to the view.
	 */
	final void updateGameRecordsAdapterCursor(ControllerResponse response) {

		Activity viewFragmentActivity = this.mDataSource.getFragmentActivity();
		// Releases the previous cursor before any null checks, so a null response also clears the
		// current game-records cursor.
		CursorUtils.unregisterObserverAndClose(this.mCurrentGameRecordsManagedCursor, this.mGameRecordsCursorContentObserver, viewFragmentActivity);
		this.mCurrentGameRecordsManagedCursor = null;

		//bail if no valid activity was returned.
		if (viewFragmentActivity == null || response == null || response.getCursor() == null) {
			return;
		}

		this.mCurrentGameRecordsManagedCursor = response.getCursor();

		//Bind the new cursor.
		viewFragmentActivity.startManagingCursor(this.mCurrentGameRecordsManagedCursor);
		this.mCurrentGameRecordsManagedCursor.registerContentObserver(this.mGameRecordsCursorContentObserver);

		// The game-records view receives the data-source zid, or null when the data source has
		// none, rather than the session fallback used for the query.
		if (this.mDataSource != null && this.mDataSource.getZid() != null) {
			this.mGameRecordsView.fetchGameRecords(this.mCurrentGameRecordsManagedCursor, this.mDataSource.getZid());
		} else {
			this.mGameRecordsView.fetchGameRecords(this.mCurrentGameRecordsManagedCursor, null);
		}

	}

	public void setProfileState(int state) {
		mProfileState = state;
	}

	/**
	 * Completion starts at 25 and adds 15 for each visible first name, last name and location, and
	 * for gender and image, reaching at most 100. For example, a first name and a gender alone
	 * give 25 + 15 + 15 = 55, shown as "55%" only in state 0.
	 */
	private void populateProfileFields() {
		String fnameLname = "";
		int completion = 25;

		initializeButtons();

		// State 0 always shows the field. Otherwise it is shown unless isFieldPrivate says it is
		// private, and the second argument is true only in state 1.
		if ((mProfileState == 0)
				|| !(mProfile.getPrivacy().isFieldPrivate(PRIVACY_FIRST_NAME,
						(mProfileState == 1)))) {
			if (mProfile.getFirstName() != null) {
				fnameLname = mProfile.getFirstName();
				completion = completion + 15;
			}
		}

		if ((mProfileState == 0)
				|| !(mProfile.getPrivacy().isFieldPrivate(PRIVACY_LAST_NAME,
						(mProfileState == 1)))) {
			if (mProfile.getLastName() != null) {
				// The last name is appended with a leading space, so if the first name is hidden
				// or null the text begins with a space.
				fnameLname = fnameLname + " " + mProfile.getLastName();
				completion = completion + 15;
			}
		}

		((TextView) findViewById(R.id.profile_fullname)).setText(fnameLname);

		if ((mProfileState == 0)
				|| !(mProfile.getPrivacy().isFieldPrivate(PRIVACY_LOCATION,
						(mProfileState == 1)))) {
			if (mProfile.getLocationName() != null) {
				TextView locationCell = (TextView) findViewById(R.id.profile_location);
				locationCell.setText(mProfile.getLocationName());
				completion = completion + 15;
			}
		}
		if (mProfile.getGender() != null) {
			completion = completion + 15;
		}
		if (mProfile.getUserName() != null) {
			((TextView) findViewById(R.id.profile_username)).setText(mProfile
					.getUserName());
		}

		if (mProfile.getImage() != null) {
			setAvatarForProfile();
			completion = completion + 15;
		}

		// A full 100 or any state other than 0 hides both the completion cell and its arrow.
		boolean showProfileCompletion = (completion < 100)
				&& (mProfileState == 0);

		if (showProfileCompletion) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.profile_completion_progressbar);
			TextView percent = (TextView) findViewById(R.id.profile_completion_percentage);
			pb.setProgress(completion);
			percent.setText(Integer.toString(completion) + "%");
		}

		RelativeLayout cellView = (RelativeLayout) findViewById(R.id.profile_completion_cell);
		ImageView arrowView = (ImageView) findViewById(R.id.arrow_profile_complete_button);
		cellView.setVisibility(showProfileCompletion ? View.VISIBLE: View.GONE);
		arrowView.setVisibility(showProfileCompletion ? View.VISIBLE: View.GONE);
	}

	/**
	 * Shows the default picture when there is no profile or no image URL. Otherwise it shows the
	 * bitmap fetchImage returns, or the default if that is null.
	 */
	private void setAvatarForProfile() {
		if (mProfile != null) {
			final String img_url = mProfile.getImage();
			final ImageView view = (ImageView) findViewById(R.id.player_profile_image);
            if(TextUtils.isEmpty(img_url)) {
	            view.setImageBitmap(MSCUtils.getDefaultUserImage(getContext(), R.drawable.profile_pic_default));
                return;
            }
			// The key passed to the image handler is derived from the URL by MSCUtils.
			int image_key = MSCUtils.getImageKeyFromUrl(img_url);

			Bitmap img = MSCUtils.getImageHandlerInstance().fetchImage(this.getContext(), img_url, image_key, true,
					new ImageListener() {
                        @Override
                        public void onDownloadImage(String url, Integer key, final Bitmap img) {
                            // The download callback posts to the UI thread before touching the
                            // ImageView.
                            post(new Runnable() {
                                public void run() {
                                    view.setImageBitmap(img);
                                }
                            });
                        }

                        @Override
                        public void onDownloadImageError(String url, Integer key) {
                            Log.e(TAG, "Error downloading image: " + url);
                        }
                    }, true);
            if (img != null) {
                view.setImageBitmap(img);
            } else {
                view.setImageBitmap(MSCUtils.getDefaultUserImage(getContext(), R.drawable.profile_pic_default));
            }
        } else {
            ImageView view = (ImageView) findViewById(R.id.player_profile_image);
            view.setImageBitmap(MSCUtils.getDefaultUserImage(getContext(), R.drawable.profile_pic_default));
        }
    }

	@Override
	public Activity getViewFragmentActivity() {
		return mDataSource.getFragmentActivity();
	}

	@Override
	public void onPlayButtonClicked(String url, String gameKey) {
		try {
			// A non-numeric game key throws here, is swallowed by the catch, and leads to the
			// store URL.
			int gamePackageListResponse = Integer.parseInt(gameKey);
			String[] packageList = (String[]) GamesController.getSharedInstance(
					getViewFragmentActivity()).getGamePackageIds(
					gamePackageListResponse).getCustomResponse();
			// check all the packages in the game key.
			// traverse in order of preference.
			for (String gamePackage : packageList) {
				// check if the app is installed on phone, if so, launch using
				// the correct package ID.
				Intent launchIntent = getViewFragmentActivity()
						.getPackageManager().getLaunchIntentForPackage(
								gamePackage);
				// Packages are tried in the order returned, and the first one with a launch intent
				// is started.
				if (launchIntent != null) {
					launchIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Starting from the Application context requires FLAG_ACTIVITY_NEW_TASK, which
					// is set above.
					getViewFragmentActivity().getApplication().startActivity(
							launchIntent);
					return;
				}
			}
		} catch (Exception e) {
			// lets catch all exceptions in calling into app package manager
			// just in case.
		}
		// no package is found, therefore we should redirect to the app store
		// url.
		Intent launchAppStoreIntent = new Intent(Intent.ACTION_VIEW);
		// Reached when no listed package is installed or any step above threw. The url is then
		// opened with ACTION_VIEW.
		launchAppStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchAppStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchAppStoreIntent.setData(Uri.parse(url));
		getViewFragmentActivity().getApplication().startActivity(
				launchAppStoreIntent);
	}

	@Override
	public void onHeaderCloseButtonClick(View view) {
		// The close button asks the delegate to close the whole flow; the back button below only
		// closes this view.
		mDelegate.onCloseMsc(view);
	}

	@Override
	public void onHeaderBackButtonClick(View view) {
		mDelegate.onCloseView(view);
	}

	/**
	 * Result listener for Friends.add, holding a reference to this view.
	 */
	MscResponseListener<Map<String, Boolean>> mAddFriendBooleanResponseListener = new MSCProfileViewAddFriendListener(this);

}
