/*
 * Acts as a routing target for chat. After showing the conversation layout, it reads a "routeData"
 * map from the launching intent. When that map holds a non-empty ":userId", it refreshes the
 * signed-in user's chat model for that user and opens IndividualChatActivity if a conversation
 * with them already exists. Its options menu adds a new-chat item that opens the chat user search
 * screen.
 */
package com.meldelix.draw2.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.chat.SMChatModel;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.chat.ChatUserSearchActivity;

import java.util.HashMap;

public class ConversationActivity extends BaseActivity {
  private final String simpleName = ConversationActivity.class.getSimpleName();


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.conversation_activity);

    // Get the route data out of the intent
    Intent intent = getIntent();
    if (intent == null) return;

    @SuppressWarnings("unchecked")
    HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("routeData");
    // Each early return here and below leaves the conversation layout showing without error: no
    // intent, no route map, or no usable user id.
    if (data == null) return;

    String destinationUserId = data.get(":userId");
    if (destinationUserId == null || destinationUserId.length() <= 0) return;

    // The chat model is fetched for the signed-in user's id from AppCredentials. The refresh for
    // the destination user is requested before the existence check.
    SMChatModel chatModel = SomethingApplication.getDataManager().getChatModel(AppCredentials.SHARED_INSTANCE.getUserId());
    chatModel.refreshChatWithUser(destinationUserId, true);

    // Only open the individual chat if a conversation with the user exists
    if (chatModel.conversationExistsWithUser(destinationUserId)) {
      Intent conversationIntent = new Intent(this, IndividualChatActivity.class);
      // The destination id travels under the key held in IndividualChatActivity.opponentZidExtra,
      // so both screens share that key.
      conversationIntent.putExtra(IndividualChatActivity.opponentZidExtra, destinationUserId);
      startActivity(conversationIntent);
    }
  }

  @Override
  protected int getThemeResource() {
    return R.style.Theme_Something_Light_WhiteBackground;
  }

  @Override
  protected String getScreenTitle() {
    return LanguageManager.getInstance().getStringById(R.string.package_chat, R.string.key_chat_chat_title);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    super.onCreateOptionsMenu(menu);
    getSupportMenuInflater().inflate(R.menu.conversation_list_menu, menu);
    return true;
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // Only the new-chat item is handled here. Every item, handled or not, still goes to the
    // superclass, and its result is what gets returned.
    switch (item.getItemId()) {
      case R.id.menu_item_new_chat:
        Intent intent = new Intent(this, ChatUserSearchActivity.class);
        startActivity(intent);
        break;
    }
    return super.onMenuItemSelected(featureId, item);
  }

}
