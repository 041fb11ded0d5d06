package com.meldelix.draw2.net;

import android.content.Context;
import android.util.Base64;

import com.meldelix.api.Conversation;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMChatService extends APIClient
{

   private static final String LOG_TAG = SMChatService.class.getSimpleName();

   private String baseUrl;
   
	public SMChatService(Context context)
	{
		super(context);
		this.baseUrl = context.getString(R.string.config_chatservice_endpoint);
	}

	@Override
	protected String getServiceBaseUrl()
	{
		return baseUrl;
	}

   /**
    * Generates a conversation ID from two string-based integers (without leading zeros)
    * 
    * conversation IDs are basically both user IDs, the larger first followed by the smaller
    * 
    * @param currentUserID the current User ID
    * @param opponentID the User ID of the opponent
    * @return the conversationID
    */
   public String generateConversationId(String currentUserID, String opponentID)
   {
      // Both IDs must be plain base-10 integers; a null, empty or non-numeric ID throws
      // NumberFormatException here, before any session check in callers such as addMilestone.
      BigInteger currBI = new BigInteger(currentUserID);
      BigInteger oppBI  = new BigInteger(opponentID);
      
      String conversationId;
      // BigInteger.compareTo returns -1, 0 or 1, so this takes the branch only when the current
      // user's ID is strictly larger. Equal IDs fall to the else branch, giving "5:5".
      if (currBI.compareTo(oppBI) == 1)
      {
         // Ordering by value makes the ID the same for both participants. With IDs 42 and 1000,
         // both sides get "1000:42", whoever is the current user.
         conversationId = currBI.toString() + ":" + oppBI.toString();
      }
      else
      {
         // toString() drops leading zeros, so "007" and "7" yield the same conversation ID.
         conversationId = oppBI.toString() + ":" + currBI.toString();
      }
      return conversationId;
   }
   
   /**
    * Checks if the proper Conversation DAPI session exists for the current user
    * 
    * @param calbkObj the listener that receives the error when no session exists
    * @param methodName the name of the method that is being invoked
    * @return true if a session exists
    */
   private boolean hasValidConversationDAPISession(SocialUtil.SocialResponseListener<JSONObject> calbkObj, final String methodName)
   {
      UserSessionManager sessionManager = UserSessionManager.getInstance(SomethingApplication.getAppContext());
      if (sessionManager.hasSession(Conversation.getSnid()))
      {
         return true;
      }
      else
      {
         // UserSessionManager doesn't have Session data for this SNID ... call error callback and get outta here
         String errorMsg = "No DAPI session found for SNID " + Conversation.getSnid() + " for calling method: " + methodName;
         // The caller only learns about the missing session through this callback, so it must be
         // fired before returning false.
         calbkObj.onError(0, errorMsg);
         return false;
      }
   }
   
   /**
    * Lists all conversations of the current user.
    */
   public void listAll(SocialUtil.SocialResponseListener<JSONObject> calbkObj)
   {      
      if (hasValidConversationDAPISession(calbkObj, "listAll"))
      {
         Conversation conversation = Conversation.getSharedInstance(SomethingApplication.getAppContext());
         conversation.listAll(null, calbkObj);
      }
   }
   
   /**
    * Joins the given users to the conversation.
    */
   public void joinConversation(String conversationID, List<String> listOfUserIds, SocialUtil.SocialResponseListener<JSONObject> calbkObj)
   {
      if (hasValidConversationDAPISession(calbkObj, "joinConversation"))
      {
         // The ID goes both in the request body and as the first argument of join.
         Map<String, Object> dataMap = new HashMap<String, Object>();
         dataMap.put("id", conversationID);

         // An empty user list is sent as an empty "subs" array; it is not rejected here.
         JSONArray subsArray = new JSONArray(listOfUserIds);
         dataMap.put("subs", subsArray);
         
         JSONObject dataObj = new JSONObject(dataMap);
         
         Conversation conversation = Conversation.getSharedInstance(SomethingApplication.getAppContext());
         conversation.join(conversationID, dataObj, calbkObj);
      }
   }

   /**
    * Sends a message to the conversation with the current user as author.
    */
   public void message(String conversationId, String optionalMessage, SocialUtil.SocialResponseListener<JSONObject> calbkObj)
   {
      if (hasValidConversationDAPISession(calbkObj, "message"))
      {
         Map<String, Object> extraDataMap = new HashMap<String, Object>();
         
         Map<String, Object> metaMap = new HashMap<String, Object>();
         // The author is always the locally stored user ID, never a value passed in by the caller.
         metaMap.put("author", AppCredentials.mGetUserId());
         extraDataMap.put("meta", new JSONObject(metaMap));
         
         Conversation conversation = Conversation.getSharedInstance(SomethingApplication.getAppContext());
         conversation.message(conversationId, optionalMessage, new JSONObject(extraDataMap), calbkObj);
      }
   }
   
   /**
    * Gets the conversation, filtered from the given milestone when one is provided.
    */
   public void get(String conversationId, String beginMilestone, boolean wantsAllConversations, SocialUtil.SocialResponseListener<JSONObject> calbkObj)
   {
      if (hasValidConversationDAPISession(calbkObj, "get"))
      {
         Map<String, Object> paramsMap = new HashMap<String, Object>();
         
         if (beginMilestone != null)
         {
            Map<String, Object> filtersMap = new HashMap<String, Object>();
            Map<String, Object> rangeMap = new HashMap<String, Object>();
            List<String> attrsList = new ArrayList<String>();
            attrsList.add("messages");
            attrsList.add("meta");
            rangeMap.put("begin", beginMilestone);
            filtersMap.put("attrs", new JSONArray(attrsList));
            filtersMap.put("range", new JSONObject(rangeMap));
            paramsMap.put("filters", new JSONObject(filtersMap));
         }
         
         // The service takes a list of IDs, so the single ID is wrapped in a one-element array.
         List<String> conversationIDsList = new ArrayList<String>();
         conversationIDsList.add(conversationId);
         JSONArray conversationIDs = new JSONArray(conversationIDsList);
         
         Conversation conversation = Conversation.getSharedInstance(SomethingApplication.getAppContext());
         conversation.get(conversationIDs, new JSONObject(paramsMap), wantsAllConversations, calbkObj);
      }
      
   }

   /**
    * Marks the given message as read by editing its metadata.
    */
   public void markRead(String conversationId, String writingUserID, String milestoneToMarkAsRead, boolean readStatus,
                        SocialUtil.SocialResponseListener<JSONObject> calbkObj)
   {
      if (hasValidConversationDAPISession(calbkObj, "markRead"))
      {
         Map<String, Object> metaParamsMap = new HashMap<String, Object>();
         metaParamsMap.put("author", writingUserID);
         // "read" is sent as the string "true" whatever readStatus is; readStatus reaches
         // editMessage only as its own argument.
         metaParamsMap.put("read", "true");
         
         Map<String, Object> paramsMap = new HashMap<String, Object>();
         // The milestone string serves as the message ID, both in this body and as the second
         // argument of editMessage.
         paramsMap.put("messageID", milestoneToMarkAsRead);
         
         JSONObject metaDataObject = new JSONObject(metaParamsMap);
         JSONObject dataObj = new JSONObject(paramsMap);
         
         Conversation conversation = Conversation.getSharedInstance(SomethingApplication.getAppContext());
         conversation.editMessage(conversationId, milestoneToMarkAsRead, metaDataObject, dataObj, readStatus, calbkObj);
      }
   }
   
   /**
    * Posts a milestone message into the one-to-one conversation with the opponent. The
    * conversation ID is derived from the two user IDs, so no conversation ID is needed. It is
    * flagged as a milestone and already marked read ("1").
    */
   public void addMilestone(String opponentId, String optionalMessage, SocialUtil.SocialResponseListener<JSONObject> calbkObj)
   {
      if (hasValidConversationDAPISession(calbkObj, "addMilestone"))
      {
         // create metadata object for the Conversation message
         String authorId = AppCredentials.mGetUserId();
         Map<String, Object> extraDataMap = new HashMap<String, Object>();
         
         Map<String, Object> metaMap = new HashMap<String, Object>();
         metaMap.put("milestone", "true");
         metaMap.put("author", authorId);
         // Read is "1" here but "true" in markRead; both strings occur in message metadata.
         metaMap.put("read", "1");
         extraDataMap.put("meta", new JSONObject(metaMap));
         
         String conversationId = this.generateConversationId(authorId, opponentId); 
         Conversation conversation = Conversation.getSharedInstance(SomethingApplication.getAppContext());
         conversation.message(conversationId, optionalMessage, new JSONObject(extraDataMap), calbkObj);
      }
   }
   
   /**
    * Decodes from Base64 to plain-text
    * 
    * @param encodedText Base64-encoded text to be decoded to plain-text
    * @return plain-text decoded version of the provided encodedText
    */
   public String decode(String encodedText)
   {
      // An empty string is returned when the input is not valid Base64. A null input still throws,
      // because getBytes is called on it.
      String plainText = "";
      try
      {
         byte[] valueAsBase64 = Base64.decode(encodedText.getBytes(), Base64.DEFAULT);
         // Both the bytes and the String are built with the platform default charset, matching
         // encode.
         plainText = new String(valueAsBase64);
      }
      catch(IllegalArgumentException iaEx)
      {
      }
      return plainText;
   }
   
   /**
    * Encodes from plain-text to Base64 
    * 
    * @param plainText Plain-text to be encoded as Base64
    * @return Base64-encoded version of the provided plainText
    */
   public String encode(String plainText)
   {
      // Base64.DEFAULT inserts line breaks into long output, so the result may contain newlines.
      byte[] valueAsBase64 = Base64.encode(plainText.getBytes(), Base64.DEFAULT);
      String base64Text = new String(valueAsBase64);
      return base64Text;
   }

	@Override
	protected String logTag()
	{
		return LOG_TAG;
	}
}
