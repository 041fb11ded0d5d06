/*
 * Runs the one-to-one chat screen for the opponent id read from the host intent. Creation posts a
 * chat-opened property update. The view binds the signed-in user's chat model and an adapter
 * seeded with the sorted messages exchanged with that opponent, and the input box gets a
 * configurable length limit. While resumed, the fragment listens on the event bus, marks the
 * opponent's messages read and keeps that opponent scheduled for foreground refresh; pausing
 * clears the schedule.
 */
package com.meldelix.draw2.ui.chat;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.meldelix.draw2.BaseFragment;
import com.meldelix.draw2.ChatEditTextClickListener;
import com.meldelix.draw2.ChatEditorActionListener;
import com.meldelix.draw2.ChatMessageAdapter;
import com.meldelix.draw2.ChatUpdateEvent;
import com.meldelix.draw2.ChatRefreshTask;
import com.meldelix.draw2.ChatSendClickListener;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.MapUtils;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.UserPropertyUpdateEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.chat.SMChatModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.DependencyManager;
import com.meldelix.draw2.net.SMChatManager;

/**
 * Fragment for individual chat screen
 */
public class IndividualChatFragment extends BaseFragment {
    
    private ListView listView;
    private String opponentZid;
    private EditText editText;
    private View sendButton;
    private final int maxLength = 300;
    private SMChatModel chatModel;
    private ChatMessageAdapter chatAdapter;
    
    public IndividualChatFragment() {
    }
    
    /**
     * Static accessors give the listener and refresh task objects that receive this fragment
     * access to its private views, id and model.
     */
    public static ChatMessageAdapter getChatAdapter(IndividualChatFragment cftemp){
        return cftemp.chatAdapter;
    }
    
    public static ListView getListView(IndividualChatFragment cftemp){
        return cftemp.listView;
    }
    
    public static EditText getEditText(IndividualChatFragment cftemp){
        return cftemp.editText;
    }
    
    public static String getOpponentZid(IndividualChatFragment cftemp){
        return cftemp.opponentZid;
    }
    
    public static SMChatModel getChatModel(IndividualChatFragment cftemp){ 
        return cftemp.chatModel;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SMUserPropertyVO userProperty = SMUserPropertyVO.propertyWithKey("totalChatsOpened", 1);
        // Each creation of the fragment posts the property totalChatsOpened with value 1 for the
        // signed-in user.
        SomethingApplication.getEventBus().post(new UserPropertyUpdateEvent(this, userProperty, AppCredentials.SHARED_INSTANCE.getUserId()));

        // Null or empty when the intent lacks the extra; the guards in onActivityCreated and
        // onCreateView then skip their setup.
        opponentZid = getActivity().getIntent().getStringExtra("opponentZid");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	if((opponentZid != null) && (!opponentZid.isEmpty()) && (getHostActivity() != null)){
	    	SMUserVO opponent = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(opponentZid);
	        // The title changes only when the opponent is already in the user cache; otherwise the
	        // existing title stays.
	        if (opponent != null){
	            getHostActivity().setTitleText(opponent.getDisplayName());
	        }
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.individual_chat_fragment, null);
        
        listView = (ListView)(view.findViewById(R.id.conversation_list_view));
        
        // Without an opponent id only the list view is found; the model, adapter, input box and
        // send button stay unset.
        if((opponentZid != null) && (!opponentZid.isEmpty())){
	        chatModel = SomethingApplication.getDataManager().getChatModel(AppCredentials.mGetUserId());
	        chatAdapter = new ChatMessageAdapter(getActivity(), listView, opponentZid, chatModel.sortedChatsWithUser(opponentZid));
	        listView.setAdapter(chatAdapter);
	
	        editText = (EditText) view.findViewById(R.id.chat_edit_text);
	        editText.setHint(LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_comment_placeholder));
	        InputFilter[] FilterArray = new InputFilter[1];
	        // For example, a setup value of 500 for characterLimit.chat caps input at 500
	        // characters, and if the key is absent the limit is 300.
	        FilterArray[0] = new InputFilter.LengthFilter(MapUtils.getInt(DependencyManager.getInstance().getValuesFromSetup(), "characterLimit.chat", maxLength));
	        editText.setFilters(FilterArray);
	        editText.setOnClickListener(new ChatEditTextClickListener(this));
	        editText.setOnEditorActionListener(new ChatEditorActionListener(this));
	        
	        sendButton = view.findViewById(R.id.chat_send_button);
	        sendButton.setOnClickListener(new ChatSendClickListener(this));
	        // The opponent is scheduled as soon as the view exists; onResume repeats this and
	        // onPause passes null instead.
	        SMChatManager.getInstance().scheduleForForegroundRefresh(opponentZid);
        }
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        chatModel.markAllReadFromUser(opponentZid);
        SMChatManager.getInstance().scheduleForForegroundRefresh(opponentZid);
        SomethingApplication.getEventBus().register(this);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	SMChatManager.getInstance().scheduleForForegroundRefresh(null);
    }
    
    @Subscribe
    public void chatUpdatedNotification(ChatUpdateEvent e){
        refreshChatView();
        // Every chat update refreshes the view, but messages are marked read only when the update
        // comes from the current opponent.
        if(e.getUserId().equals(opponentZid)){
            chatModel.markAllReadFromUser(opponentZid);
        } 
    }
    
    private void refreshChatView() {
        getActivity().runOnUiThread(new ChatRefreshTask(this));
    }
}
