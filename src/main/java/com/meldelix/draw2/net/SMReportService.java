/*
 * Builds content-report payloads for a feed item or a user and sends them as a "csreport.create"
 * DAPI request through the shared ConnectionManager. Both report methods fill a JSONObject and
 * pass it to sendReport, which looks up the session for the app's current SNID. The caller learns
 * the outcome only through ReportCallback.onComplete, which carries either the server response or
 * an error message.
 */
package com.meldelix.draw2.net;

import android.content.Context;

import com.meldelix.core.dapi.DAPIRequest;
import com.meldelix.core.dapi.DAPIResponse;
import com.meldelix.core.net.ConnectionManager;
import com.meldelix.core.net.request.ResponseListener;
import com.meldelix.core.usersession.UserSession;
import com.meldelix.core.usersession.UserSessionManager;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.draw2.manager.SMCSReportManager;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMReportService
{
   private static String LOG_TAG = SMReportService.class.getSimpleName();
   private final Context mContext;
   
   public SMReportService(Context context)
   {
      mContext = context;
   }

   /**
    * The reason text is URL-encoded as UTF-8 and stored under otherInfo.image, while the top-level
    * reason field is sent empty; feedItemId is URL-encoded the same way. If any put or encoding
    * call throws, for example on a null reason, the exception is dropped and the fields set before
    * it are still sent.
    */
   public void reportItem(String reportedFBId, SMCSReportManager.CSReportCategoryCode categoryCode, String reason, String feedItemId, final ReportCallback callback)
   {
      JSONObject reportJSON = new JSONObject();
      try
      {
         reportJSON.put("reportedZid", reportedFBId);
         reportJSON.put("service", "dst2-imagefeed");
         JSONArray cc = new JSONArray();
         cc.put(categoryCode.getId());
         reportJSON.put("categoryCodes", cc);
         reportJSON.put("reason", "");

         JSONObject info = new JSONObject();
         info.put("image", URLEncoder.encode(reason, "UTF-8"));
         info.put("feedItemId", URLEncoder.encode(feedItemId, "UTF-8"));
         reportJSON.put("otherInfo", info);
      }
      catch (Exception ignored)
      {
      }

      sendReport(reportJSON, callback);
   }

   /**
    * Sends only the reported id, the service name and one category code, with no reason or
    * otherInfo block.
    */
   public void reportUser(String reportedFBId, SMCSReportManager.CSReportCategoryCode categoryCode, final ReportCallback callback)
   {
      JSONObject reportJSON = new JSONObject();
      try
      {
         reportJSON.put("reportedZid", reportedFBId);
         reportJSON.put("service", "dst2-user");
         JSONArray cc = new JSONArray();
         cc.put(categoryCode.getId());
         reportJSON.put("categoryCodes", cc);
      }
      catch (JSONException ignored)
      {
      }
      sendReport(reportJSON, callback);
   }

   /**
    * When no session exists for the SNID, nothing is sent and the callback is never invoked, so
    * callers must not wait on a reply in that case.
    */
   private void sendReport(JSONObject reportJSON, final ReportCallback callback)
   {
      final SocialUtil.SNID snid = AppCredentials.SHARED_INSTANCE.getSNID();
      UserSession userSession = UserSessionManager.getInstance(mContext).getSession(snid);
      if (userSession != null)
      {
         DAPIRequest req = new DAPIRequest(
               "https://api.example/",
               "csreport.create",
               reportJSON.toString(),
               userSession.mAppId, snid, userSession.getDapiToken(), userSession.getDapiUser(),
               new ResponseListener<DAPIResponse>()
               {
                  @Override
                  public void onSuccess(int statusCode, Header[] headers, DAPIResponse response)
                  {
                     // A null callback discards the outcome. Success passes the response body with
                     // a null error, and failure passes a null response with the error message.
                     if (callback != null) callback.onComplete(response.getResponse(), null);
                  }

                  @Override
                  public void onError(int statusCode, String errMsg, DAPIResponse response)
                  {
                     if (callback != null) callback.onComplete(null, errMsg);
                  }
               }
         );
         ConnectionManager.INSTANCE.init(mContext);
         ConnectionManager.INSTANCE.executeRequest(req, null);

      }
   }

   public interface ReportCallback
   {

      /**
       * Notifies listener of the request's response.
       *
       * @param response the response object from the server.
       * @param errMsg Error message if request fails
       */
      void onComplete(JSONObject response, String errMsg);
   }
}
