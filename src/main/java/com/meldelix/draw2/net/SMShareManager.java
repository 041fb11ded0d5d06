/*
 * Reacts to event-bus results of drawing, posting and commenting requests and turns them into
 * follow-up work. After a successful sent move, a guess adds a chat milestone; a drawing with an
 * attached image is posted to the feed as a turn, optionally shared to Facebook and Twitter, and
 * may trigger an invite event. After a failed move, a localized toast is shown, and the drawing is
 * resent as a free draw when its track and image bytes are in the notification context. Successful
 * feed posts cache the uploaded image locally, and returned comments replace the placeholder
 * comments that were inserted into cached feed items.
 */
package com.meldelix.draw2.net;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.Response;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.FacebookInviteEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.FacebookManager;
import com.meldelix.draw2.FacebookCallback;
import com.meldelix.draw2.TwitterManager;
import com.meldelix.draw2.MapUtils;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.event.service.SMServiceEventCommentOnItem;
import com.meldelix.draw2.event.service.SMServiceEventPostTurn;
import com.meldelix.draw2.event.service.SMServiceEventSendMove;
import com.meldelix.draw2.event.share.SMShareEventDeleted;
import com.meldelix.draw2.event.share.SMShareEventFeedItem;
import com.meldelix.draw2.event.share.SMShareEventFreeDraw;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.feed.SMCommentVO;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.match.SMMoveModel;
import com.meldelix.draw2.model.user.SMUserVO;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SMShareManager
{
   private static final String LOG_TAG = SMShareManager.class.getSimpleName();

   private final FacebookManager fbManager;
   private final TwitterManager twitterManager;

   // Maximum length of a caption used as the shared message
   private static final int MAX_CHARS_FOR_TWITTER = 117;

   public SMShareManager()
   {
      fbManager = FacebookManager.getInstance();
      twitterManager = SomethingApplication.getDataManager().getAppSettingsModel();

      SomethingApplication.getEventBus().register(this);
   }

   public void postToFacebook(String msg, File picture)
   {
      // Create new request body
      Bundle bundle = new Bundle(1);
      bundle.putString("message", msg);

      // Fire off
      FacebookCallback callback = new FacebookCallback()
      {
         @Override public void onSuccess(Response response)
         {
         }

         @Override public void onError(Object error)
         {
         }
      };

      // The upload receives the message and file directly, and the callback takes no action on
      // either success or error.
      fbManager.uploadPhoto(picture, msg, callback);
   }

   /**
    * Each network builds its own message through createMessage and checks its own authorization.
    * When both flags are set, both posts are attempted, and any network that is not connected
    * shows a long toast with a localized error instead.
    */
   private void share(final String word, final String caption, final String imagePath, final boolean shareToFB, final boolean shareToTwitter)
   {
      String message;

      // Get the path of the temp image
      File picture = new File(imagePath);

      // Post to facebook
      if (shareToFB)
      {
         message = createMessage(word, caption);
         if (AppCredentials.SHARED_INSTANCE.isFacebookConnected())
         {
            postToFacebook(message, picture);
         }
         else
         {
            LanguageManager lm = LanguageManager.getInstance();
            String error =
                  lm.getStringById(R.string.package_error, R.string.key_error_cant_share_not_facebook_authenticated_body_non_native);
            Toast toast = Toast.makeText(SomethingApplication.getAppContext(), error, Toast.LENGTH_LONG);
            toast.show();
         }
      }

      // Post to twitter
      if (shareToTwitter)
      {
         message = createMessage(word, caption);
         if (twitterManager.isAuthorized())
         {
            twitterManager.postTweet(message, picture);
         }
         else
         {
            LanguageManager lm = LanguageManager.getInstance();
            String error = lm.getStringById(R.string.package_error, R.string.key_error_failed_to_share_twitter);
            Toast toast = Toast.makeText(SomethingApplication.getAppContext(), error, Toast.LENGTH_LONG);
            toast.show();
         }
      }
   }

   /**
    * The caption takes priority and is cut to at most 117 characters; a 200-character caption
    * yields its first 117, and a 50-character caption is used whole. With no caption the word is
    * used, for example "cat", and with neither the localized free-draw string is returned.
    */
   private String createMessage(String word, String caption)
   {
      String returnString;

      if (caption != null && !caption.isEmpty())
      {
         returnString = caption.substring(0, Math.min(MAX_CHARS_FOR_TWITTER, caption.length()));
      }
      else if (word != null && !word.isEmpty())
      {
         returnString = word;
      }
      else
      {
         LanguageManager lm = LanguageManager.getInstance();
         returnString = lm.getStringById(R.string.package_app, R.string.key_app_free_draw);
      }

      return returnString;
   }

   /**
    * On success, every step below needs a non-null notification context that is not marked
    * recycled, a parsed match with at least one move that is not an invite, and non-null
    * opponentId and word entries. On failure, the error branch and the free-draw resend run
    * independently of each other.
    */
   @Subscribe
   public void onSendMove(SMServiceEventSendMove event)
   {
      Map<String, Object> notifContext = event.getNotifContext();

      if ((event.isSuccess()))
      {
         // The "recycled" entry, when present, must be a Boolean, otherwise the cast throws.
         boolean isRecycled = notifContext != null && notifContext.containsKey("recycled") && (Boolean) notifContext.get("recycled");

         if (notifContext != null && !isRecycled)
         {
            SMMatchVO match = JsonHelper.fromJson(event.getContent(), SMMatchVO.class);
            // no response from send move, or we've invited someone else and aren't currently in the match
            if (match != null && match.getMoves() != null && match.getMoves().size() != 0 && !match.isAnInvite())
            {
               String opponentId = (String) notifContext.get("opponentId");
               if (opponentId != null)
               {
                  String word = (String) notifContext.get("word");
                  if (word != null)
                  {
                     List<SMMoveModel> moves = match.getMoves();
                     String moveType = "";
                     // Only the last move in the match decides the path: type "guess", compared
                     // ignoring case, adds a chat milestone, while any other type, including a
                     // missing type or data map, goes on to the image-sharing path.
                     SMMoveModel lastMove = moves.get(moves.size() - 1);
                     if (lastMove.data != null)
                     {
                        moveType = (String)lastMove.data.get("type");
                     }
                     if ("guess".equalsIgnoreCase(moveType))
                     {
                        // add a milestone chat message
                        SMChatManager.getInstance().addChatMilestone(opponentId, word);
                     }
                     else
                     {
                        if (lastMove.attachmentUrls != null && lastMove.attachmentUrls.size() != 0)
                        {
                           String imageUri = lastMove.attachmentUrls.get(0);
                           String caption = (String) notifContext.get("caption");
                           // Flags missing from the context default to false; the public flag is
                           // later inverted and passed to postTurn as its isPrivate argument.
                           boolean serverChoseIsPublic = notifContext.containsKey("something.sharing.public")
                                 ? ((Boolean) notifContext.get("something.sharing.public")).booleanValue() : false;
                           List<String> targetIDs = (List<String>) notifContext.get("hideFromUserIds");
                           // The turn is posted and shared only when hideFromUserIds holds at
                           // least one id, and that list is passed to postTurn as its hide-from
                           // list.
                           if (targetIDs != null && targetIDs.size() != 0)
                           {
                              List<String> tags = new ArrayList<String>();

                              // The tags become postTurn's tags parameter. For example, word "cat"
                              // with shareToGameShow true and no "shareToGameShow.tag" setup value
                              // gives ["#cat", "#GAMESHOW"].
                              if (!word.isEmpty())
                              {
                                 tags.add("#" + word);
                              }

                              boolean shareToGameShow = notifContext.containsKey("shareToGameShow")
                                    ? ((Boolean) notifContext.get("shareToGameShow")).booleanValue() : false;
                              if (shareToGameShow)
                              {
                                 Map<String, Object> setupMap = DependencyManager.getInstance().getValuesFromSetup();
                                 String gameShowTag = MapUtils.getString(setupMap, "shareToGameShow.tag", "GAMESHOW");
                                 if (gameShowTag != null && !gameShowTag.isEmpty())
                                 {
                                    tags.add("#" + gameShowTag);
                                 }
                              }

                              String interestingness = null;
                              // Get the interestingness
                              if (notifContext.containsKey("feed"))
                              {
                                 // drill through the feed
                                 Map<String, Object> feed = (Map<String, Object>) notifContext.get("feed");
                                 // drill down to the data (it is called feed as well)
                                 Map<String, Object> feedData = (Map<String, Object>) feed.get("feed");
                                 // The interestingness sits at feed.feed.interestingness in the
                                 // context. If it is absent it stays null, and postTurn then sends
                                 // "0".
                                 if (feedData != null)
                                 {
                                    // get the interestingness
                                    interestingness = (String) feedData.get("interestingness");
                                 }
                              }

                              // use the provided timestamp, otherwise the current server time
                              long timestamp = notifContext.containsKey("timestamp")
                                    ? ((Long) notifContext.get("timestamp")).longValue()
                                    : ServerTimer.getInstance().getServerTime();

                              // post the turn to the feed
                              SomethingApplication.getSessionTracker().getShareService().postTurn(imageUri, caption, word, tags, !serverChoseIsPublic,
                                    targetIDs, interestingness,
                                    timestamp, notifContext);

                              // These flags and the image path drive share(), which runs right
                              // after the turn post is issued and does not wait for its result.
                              boolean shareToFB = notifContext.containsKey("something.sharing.facebook")
                                    ? ((Boolean) notifContext.get("something.sharing.facebook")).booleanValue() : false;
                              boolean shareToTwitter = notifContext.containsKey("something.sharing.twitter")
                                    ? ((Boolean) notifContext.get("something.sharing.twitter")).booleanValue() : false;

                              String path = (String) notifContext.get("something.sharing.imagepath");
                              share(word, caption, path, shareToFB, shareToTwitter);

                              SMUserVO user = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(opponentId);
                              if (user != null)
                              {
                                 // An invite event carrying the opponent's Facebook id is posted
                                 // only for a cached opponent whose status equals 1.
                                 if (user.getFbStatus() == 1)
                                 {
                                    SomethingApplication.getEventBus().post(new FacebookInviteEvent(user.getFbId()));
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      else
      {
         // The opponent id "RANDOM", matched ignoring case, marks a random-opponent move, which
         // selects its own toast text below.
         boolean skipFreeDraw = MapUtils.getBoolean(notifContext, "skipFreeDrawOnFailure", false);
         String opponentId = MapUtils.getString(notifContext, "opponentId", null);
         // Random opponent ID
         boolean isRandomOpponent = "RANDOM".equalsIgnoreCase(opponentId);
         Map<String, Object> content = JsonHelper.toMap(event.getContent());

         // check if there's an error, and get the details
         if (content != null && content.containsKey("error"))
         {
            LanguageManager lm = LanguageManager.getInstance();
            String key = "BadMoveButStillSent";
            String toast = lm.getLocalizedString("Error", key);

            Map<String, Object> errorMap = (Map<String, Object>) content.get("error");
            Map<String, Object> userInfo = (Map<String, Object>) errorMap.get("userInfo");
            String errorKey = null;

            if (userInfo != null)
            {
               errorKey = (String) userInfo.get("errorName");
            }

            // The toast key is chosen by precedence. BlockedUserError gives BadMoveBlocked;
            // otherwise skipFreeDrawOnFailure gives BadRecycleButNoFreeDraw or
            // BadMoveButNoFreeDraw depending on "recycled"; otherwise a random opponent gives
            // BadRandomButNoFreeDraw; and anything else keeps BadMoveButStillSent.
            if ("BlockedUserError".equals(errorKey) | skipFreeDraw)
            {
               if ("BlockedUserError".equals(errorKey))
               {
                  key = "BadMoveBlocked";
               }
               else
               {
                  if (MapUtils.getBoolean(notifContext,"recycled", false))
                  {
                     key= "BadRecycleButNoFreeDraw";
                  }
                  else
                  {
                     key = "BadMoveButNoFreeDraw";
                  }
               }
            }
            else if (isRandomOpponent)
            {
               key = "BadRandomButNoFreeDraw";
            }

            if (key != null)
            {
               toast = lm.getLocalizedString("Error", key);
            }

            // The error title is looked up from errorName, and it falls back to "UnexpectedError"
            // when the lookup returns null or only echoes the key.
            String errorTitle = null;
            if (errorKey != null)
            {
               errorTitle =  lm.getLocalizedString("Error", errorKey);
            }

            // if it didn't resolve to a better error, try again with "UnexpectedError"
            boolean unknownError = (errorTitle == null || errorTitle.equals(errorKey));
            if (unknownError)
            {
               // not resolving to expected value, use generic error
               errorTitle = lm.getLocalizedString("Error", "UnexpectedError");
            }

            Toast toastView = Toast.makeText(SomethingApplication.getAppContext(), toast, Toast.LENGTH_SHORT);
            toastView.show();
         }

         // if we have a drawing token, always attempt to "post" this free draw
         if (notifContext.containsKey("drawingTrack") && notifContext.containsKey("imageData"))
         {
            String word = (String) notifContext.get("word");
            String caption = (String) notifContext.get("caption");
            List<String> toUserIds = new ArrayList<String>();
            if (opponentId != null)
            {
               toUserIds.add(opponentId);
            }
            byte[] drawingTrack = (byte[]) notifContext.get("drawingTrack");
            ByteBuffer drawingTrackBB = ByteBuffer.allocate(drawingTrack.length);
            drawingTrackBB.put(drawingTrack);
            // This reads the same "public" flag as the success path and passes its inverse on
            // as the private argument.
            boolean serverChoseIsPrivate = !(notifContext.containsKey("something.sharing.public")
                  ? ((Boolean) notifContext.get("something.sharing.public")).booleanValue() : false);
            boolean shareToGameShow = notifContext.containsKey("shareToGameShow")
                  ? ((Boolean) notifContext.get("shareToGameShow")).booleanValue() : false;
            String interestingness = (String) notifContext.get("interestingness");

            // This share uses the word, caption, image path and share flags carried by the event
            // itself rather than the values read from the context.
            share(event.getWord(), event.getCaption(), event.getImagePath(), event.isSharedToFacebook(), event.isSharedToTwitter());

            // shareDrawing attaches this context to an SMShareEventFreeDraw, whose successful
            // result is handled by onShareFreeDraw. The opponent, when known, is the only
            // recipient.
            SomethingApplication.getSessionTracker().getShareService().shareDrawing(word, caption, toUserIds, drawingTrackBB, serverChoseIsPrivate,
                  shareToGameShow, interestingness, notifContext);
         }
      }

   }

   @Subscribe
   public void onShareFreeDraw(SMShareEventFreeDraw event)
   {
      // On success the posted image is cached before the share to the social networks, and failed
      // free draws are ignored here.
      if (event.isSuccess())
      {
         String feedResponse = event.getContent();
         Map<String, Object> notifContext = event.getNotifContext();

         // Parse the content response into a feed item vo to cache the posted image on the device
         handleSuccessfulPost(feedResponse, notifContext);

         // Share!
         share(event.getWord(), event.getCaption(), event.getImagePath(), event.isSharedToFacebook(), event.isSharedToTwitter());
      }
   }
   
   @Subscribe
   public void onPostTurn(SMServiceEventPostTurn event)
   {
      // Turns posted from onSendMove come back here, and only the image caching is done, since
      // sharing already ran in onSendMove.
      if(event.isSuccess())
      {
         String feedResponse = event.getContent();
         Map<String, Object> notifContext = event.getNotifContext();

         handleSuccessfulPost(feedResponse, notifContext);
      }
   }

   @Subscribe
   public void onShareDelete(SMShareEventDeleted event)
   {
   }

   @Subscribe
   public void onShareFeed(SMShareEventFeedItem event)
   {
   }

   @Subscribe
   public void onCommentOnItem(SMServiceEventCommentOnItem event)
   {
      if (event.isSuccess())
      {
         if(event.getContent() != null)
         {
            SMCommentVO returnedCommentVO = JsonHelper.fromJson(event.getContent(), SMCommentVO.class);
            
            String postUser = returnedCommentVO.getUserId();
               
            // Only comments written by the current user, compared ignoring case, are reconciled.
            // The context must hold a Long "fakeCommentTimestamp" and a "feedUri".
            if((postUser != null) &&
               (postUser.equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId())))
            {
               long returnedtimestamp = returnedCommentVO.getTimestamp();
               if(returnedtimestamp == 0)
               {
               }

               Map<String, Object> notifContext = event.getNotifContext();
               
               // grab the fake timestamp that we created and match it with the returned vos timestamp just in case we've changed it along the way
               long fakeTimestamp = (Long)notifContext.get("fakeCommentTimestamp");
               String feedUri = (String)notifContext.get("feedUri");
               java.util.Collection<SMFeedItemVO> cachedFeedItems = SMFeedCacheRegistry.getInstance().getCachedFeedItemsByUriOrReferenceUri(feedUri);
            
               // Every cached item that matches the uri or the reference uri gets the same swap:
               // the local placeholder found by its timestamp and the current user is removed, and
               // a copy of the server's comment is added.
               for(SMFeedItemVO feedItemToUpdate : cachedFeedItems)
               {
                  // remove the fake comment that was inserted locally
                  feedItemToUpdate.removeComment(fakeTimestamp, AppCredentials.SHARED_INSTANCE.getUserId());
                  
                  // add the comment returned by the server
                  feedItemToUpdate.addComment(new SMCommentVO(returnedCommentVO));
               }
            }
         }
      }
   }

   /**
    * The image is written to the "feed" cache under the item's base image URL, using the bytes
    * already held in the context, so it is saved only when both the parsed URL and the "imageData"
    * bytes exist.
    */
   private void handleSuccessfulPost(String feedResponse, Map<String, Object> notifContext)
   {
      SMFeedItemVO postVO = JsonHelper.fromJson(feedResponse, SMFeedItemVO.class);
      if (postVO != null)
      {
         String baseUrl = postVO.getBaseImageUrl();
         byte[] imageBytes = (byte[])notifContext.get("imageData");         
         if ((baseUrl != null) && (imageBytes != null))
         {
            Bitmap b = SomethingApplication.getBitmapManager().loadBytes(imageBytes, baseUrl);
            SomethingApplication.getBitmapManager().saveBitmap(b, baseUrl, "feed");
         }
      }      
   }

   public interface Handler
   {
      void onSuccess();

      void onError(Error err);
   }
}
