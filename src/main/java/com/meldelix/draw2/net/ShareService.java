package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.event.service.SMServiceEventPostTurn;
import com.meldelix.draw2.event.share.SMShareEventFreeDraw;
import com.meldelix.draw2.googleplay.free.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareService extends APIClient
{
   private static final String MY_LOG_TAG = "ShareService";
   private static final String LOG_TAG = ShareService.class.getSimpleName();

   private final String baseUrl;

   public ShareService(Context context)
   {
      super(context);
      baseUrl = context.getString(R.string.config_otmservice_endpoint);
   }

   @Override
   protected String getServiceBaseUrl()
   {
      return baseUrl;
   }

   /**
    * Shares a drawing image with the server.
    *
    * @param word The word of the drawing. Used for tagging the feed item.
    * @param caption The caption to be associated with the feed item
    * @param toUserIds The ids of the users to share the drawing with.
    * @param imageData The image data of the drawing.
    * @param isPrivate Whether the drawing should be private on the feed  @return returns the timestamp of the Free Draw that was sent to the server
    */
   public long shareDrawing(String word, String caption, List<String> toUserIds, ByteBuffer imageData, boolean isPrivate, boolean gameShow, String interestingness,
         Map<String, Object> notifContext)
   {
      // default to the current server time
      long workerHandlerTimestamp = ServerTimer.getInstance().getServerTime();

      // otherwise grab the timestamp from the notifContext
      if (notifContext.containsKey("timestamp"))
      {
         // A present key holding a non-Long value throws ClassCastException.
         workerHandlerTimestamp = (Long) notifContext.get("timestamp");
      }

      // URI in table format
      Map<String, Object> uriParams = new HashMap<String, Object>();
      uriParams.put("appId", getAppId());

      // create request params
      Map<String, Object> params = new HashMap<String, Object>();
      List<String> tags = new ArrayList<String>();
      // Only the bare word is sent as a tag here, without the "#" used in postTurn.
      if (word != null && word.length() > 0)
      {
         tags.add(word);
      }
      if (caption != null && !caption.isEmpty())
      {
         params.put("caption", caption);
      }
      params.put("isPrivate", isPrivate);
      params.put("shareToGameShow", gameShow);
      params.put("tags", tags);
      params.put("timestamp", workerHandlerTimestamp);

      // meta
      Map<String, Object> metaMap = new HashMap<String, Object>();
      metaMap.put("word", word == null ? "" : word);
      params.put("meta", metaMap);

      // Null lists and null interestingness become [] and "0", so the server always receives these
      // fields.
      params.put("toUserIds", (toUserIds == null) ? new ArrayList<String>() : toUserIds);
      params.put("interestingness", (interestingness == null) ? "0" : interestingness);

      // setup service event
      SMShareEventFreeDraw event = new SMShareEventFreeDraw();
      event.setNotifContext(notifContext);

      // POST binary
      postBinary("/apps/:appId/freedraw", uriParams, params, imageData, event);

      return workerHandlerTimestamp;
   }
   
   public void postTurn(String binaryUrl, String caption, String word, List<String> targetIDs, boolean isPrivate,
         List<String> hideFromIDs, String interestingness, long timestamp, Map<String, Object> notifContext)
   {
      // URI in table format
      Map<String, Object> uriParams = new HashMap<String, Object>();
      uriParams.put("appId", getAppId());

      // create request params
      Map<String, Object> postParams = new HashMap<String, Object>();
      
      postParams.put("binaryUrl", binaryUrl == null ? "" : binaryUrl);
      if (caption != null && !caption.isEmpty())
      {
         postParams.put("caption", caption);
      }
      // targetIDs is sent as "tags".
      postParams.put("tags", (targetIDs == null) ? new ArrayList<String>() : targetIDs);
      postParams.put("word", (word == null) ? "" : word);
      postParams.put("isPrivate", isPrivate);
      postParams.put("hideFromUserIds", (hideFromIDs == null) ? new ArrayList<String>() : hideFromIDs);
      postParams.put("timestamp", timestamp);
      postParams.put("interestingness", (interestingness == null) ? "0" : interestingness);

      // setup service event
      SMServiceEventPostTurn event = new SMServiceEventPostTurn();
      event.setNotifContext(notifContext);

      // Call the post method
      post("/apps/:appId/drawings/turn", uriParams, postParams, event);
   }

   @Override
   protected String logTag()
   {
      // The literal "ShareService" is used here rather than LOG_TAG; the two have the same value
      // unless the class is renamed.
      return MY_LOG_TAG;
   }
}
