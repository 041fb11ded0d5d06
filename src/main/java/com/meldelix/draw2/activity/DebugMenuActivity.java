/*
 * Lists every Action enum name in a filterable list. Tapping a row looks up, by reflection, a
 * public no-argument method named "perform" plus that name and runs it. Some handlers start other
 * screens, while StoreKey and SendMove call showDialog with the action's ordinal. onCreateDialog
 * maps that id back to an Action and builds a text-entry dialog whose buttons go to listener
 * classes given this activity. On create the activity takes its services from the session tracker
 * and registers on the event bus to log send-move results. Static accessors expose those services
 * and a user-id prefix helper outside the class.
 */
package com.meldelix.draw2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.core.util.Log;
import com.meldelix.draw2.StoreKeyCancelListener;
import com.meldelix.draw2.StoreKeyConfirmListener;
import com.meldelix.draw2.SendMoveCancelListener;
import com.meldelix.draw2.SendMoveConfirmListener;
import com.meldelix.draw2.FollowUserCancelListener;
import com.meldelix.draw2.FollowUserConfirmListener;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventSendMove;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.BlobService;
import com.meldelix.draw2.net.FeedService;
import com.meldelix.draw2.net.TurnService;
import com.meldelix.draw2.net.UserService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DebugMenuActivity extends ListActivity {
  /**
   * Declaration order matters: the list shows names in this order, and dialog ids are ordinals, so
   * reordering entries changes both. A name with no matching public perform method ends in a
   * printed NoSuchMethodException when tapped.
   */
  public enum Action {
    RouterActivity,
    ShowSMProgressDialog,
    CreateKey,
    StoreKey,
    GetKey,
    SendMove,
    GameList,
    SocialFeedFetch,
    EmptyQueue,
    CreateGame,
    ShareActivity,
    MainActivity,
    Persistence,
    AndroidTestDrawingBoard,
    GetUsers,
    ConversationActivity,
    IndividualChatActivity,
    GimmeCurrency,
    DailyGuess,
    DailyDraw,
    ForceTutorialOnNextLaunch,
    TestAudioModulation,
    TestAudioModulationStop,
    ShowTestQuestToast,
    ShowImmediateToast,
    ShowCNRToast,
    ShowErrorToast,

    // Daily Challenge debugging
    ShowDailyDraws,
    ShowDailyGuesses,
    ResetCurrentDailyDraw,
    ResetCurrentDailyGuess,

    ProcessSetup,
    PatchContent,

    GetCurrentGuessOrderJson,
    ClearGuessChallenges,
    CompleteGuessChallenge,
    SetGuessChallengeStreak,
    SetGuessChallengeCountdown,
    SetGuessChallengeStopwatch,
    ForceFetchVariantsFromDAPI,

    // Force different times for local testing
    TimePlusOneDay,
    TimeMinusOneDay,
    TimePlusOneHour,
    TimeMinusOneHour,
    TimeResetToServer,

    // Migration Debugging
    OpenSuccessMigrationReward,
    OpenAlreadyGrantedMigrationReward
  }

  private final String logTag = "SMAPIClientTest";
  private String[] actionNames = null;

  // services
  private UserService userService = null;
  private TurnService turnService = null;
  private FeedService feedService = null;
  private BlobService blobService = null;

  public static boolean debugEnabled = false;

  // public methods
  public static FeedService getFeedService(DebugMenuActivity activity) {
    return activity.feedService;
  }

  public static BlobService getBlobService(DebugMenuActivity activity) {
    return activity.blobService;
  }

  public static TurnService getTurnService(DebugMenuActivity activity) {
    return activity.turnService;
  }

  /**
   * Returns the signed-in user's id, a colon, then the given string. For example, user id "42" and
   * "key" give "42:key".
   */
  public static String getUserPrefixed(DebugMenuActivity activity, String baseString) {
    return activity.prefixWithUserId(baseString);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    userService = SomethingApplication.getSessionTracker().getUserService();
    turnService = SomethingApplication.getSessionTracker().getTurnService();
    feedService = SomethingApplication.getSessionTracker().getFeedService();
    blobService = SomethingApplication.getSessionTracker().getBlobService();
    // Registration lets the @Subscribe method below receive SMServiceEventSendMove events, which
    // it only logs.
    SomethingApplication.getEventBus().register(this);

    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getActionNames());
    setListAdapter(adapter);

    // onListItemClick reads the name from the adapter item, not by indexing Action.values(), so it
    // stays correct when text filtering shifts row positions.
    getListView().setTextFilterEnabled(true);
    getListView().setBackgroundColor(0xff333333);

    debugEnabled = false;
  }

  @Subscribe
  public void sendMoveEvent(SMServiceEventSendMove event) {
    if (event.isSuccess()) {
      Log.i("SMAPIClientTest", "send move success");
    } else {
      Log.i("SMAPIClientTest", "send move fail");
    }
  }

  /**
   * Builds the name array once, in enum declaration order, and caches it in actionNames for later
   * calls.
   */
  private String[] getActionNames() {
    if (actionNames == null) {
      List<String> names = new ArrayList<String>();
      for (Action action : Action.values()) {
        names.add(action.name());
      }

      actionNames = names.toArray(new String[names.size()]);
    }

    return actionNames;
  }

  private String prefixWithUserId(String baseString) {
    return AppCredentials.SHARED_INSTANCE.getUserId() + ":" + baseString;
  }

  // Action handlers, found by name in onListItemClick.
  public void performRouterActivity() {
    startActivity(new Intent(this, RouterActivity.class));
  }

  public void performStoreKey() {
    // The ordinal doubles as the dialog id. For example, StoreKey is ordinal 3 and SendMove is
    // ordinal 5, and onCreateDialog turns these back into the Action.
    showDialog(Action.StoreKey.ordinal());
  }

  public void performSendMove() {
    showDialog(Action.SendMove.ordinal());
  }

  public void performMainActivity() {
    startActivity(new Intent(this, MainActivity.class));
  }

  public void performConversationActivity() {
    startActivity(new Intent(this, ConversationActivity.class));
  }

  /**
   * The two reward handlers differ only in the boolean "migration_reward_claimed" extra passed to
   * MigrationRewardActivity.
   */
  public void performOpenSuccessMigrationReward() {
    startActivity(new Intent(this, MigrationRewardActivity.class).putExtra("migration_reward_claimed", false));
  }

  public void performOpenAlreadyGrantedMigrationReward() {
    startActivity(new Intent(this, MigrationRewardActivity.class).putExtra("migration_reward_claimed", true));
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    String actionName = getListAdapter().getItem(position).toString();

    // Each action is handled by a method named "perform" + action name
    try {
      // getMethod only finds public methods with no parameters, so each handler must be public and
      // take no arguments. For example, tapping "SendMove" calls performSendMove.
      Method action = this.getClass().getMethod("perform" + actionName);
      action.invoke(this);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    // The id is used as an index into Action.values(), so it must be a valid ordinal; ids outside
    // the enum range throw here.
    Action action = Action.values()[id];

    switch (action) {
      case StoreKey: {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.test_store, null);
        final EditText textEdit = (EditText)textEntryView.findViewById(R.id.blob_value_edit);
        dialog =
            new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_blob_value_entry)
                .setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok, new StoreKeyConfirmListener(this, textEdit))
                .setNegativeButton(R.string.alert_dialog_cancel, new StoreKeyCancelListener(this))
                .create();
        break;
      }

      case SendMove: {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.test_send_move, null);
        final EditText zidEdit = (EditText)textEntryView.findViewById(R.id.zid_edit);
        final EditText moveEdit = (EditText)textEntryView.findViewById(R.id.move_num_edit);

        // An empty zid field defaults to the current time in milliseconds, and an empty move field
        // defaults to "0".
        if (zidEdit.getText().toString().equals("")) {
          zidEdit.setText(String.valueOf(System.currentTimeMillis()));
        }

        if (moveEdit.getText().toString().equals("")) {
          moveEdit.setText("0");
        }

        dialog =
            new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_send_move_text_entry)
                .setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok, new SendMoveConfirmListener(this, zidEdit, moveEdit))
                .setNegativeButton(R.string.alert_dialog_cancel, new SendMoveCancelListener(this))
                .create();
        break;
      }
      // Any action other than StoreKey and SendMove builds the follow-user dialog, which reuses
      // the send-move title string.
      default: {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.test_follow_user, null);
        final EditText zidEdit = (EditText)textEntryView.findViewById(R.id.follow_zid_edit);

        if (zidEdit.getText().toString().equals("")) {
          zidEdit.setText(String.valueOf(System.currentTimeMillis()));
        }

        dialog =
            new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_send_move_text_entry)
                .setView(textEntryView)
                .setPositiveButton(R.string.alert_dialog_ok, new FollowUserConfirmListener(this, zidEdit))
                .setNegativeButton(R.string.alert_dialog_cancel, new FollowUserCancelListener(this))
                .create();
        break;
      }
    }

    return dialog;
  }
}
