/*
 * Finishes an item report. It takes the error type from the JSON response and otherwise keeps the
 * error passed in. On success it removes the item from the feed cache and marks its property
 * record reported, persisting and syncing it. It then posts SMServiceEventReportItem and queues a
 * confirmation toast on the UI thread. On failure it has the manager show an error dialog on the
 * UI thread.
 */
package com.meldelix.draw2;

import android.app.Activity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventReportItem;
import com.meldelix.draw2.manager.SMCSReportManager;
import com.meldelix.draw2.model.feed.SMFeedCacheRegistry;
import com.meldelix.draw2.model.feed.SMFeedItemPropertyModel;
import com.meldelix.draw2.model.feed.SMFeedItemPropertyVO;
import com.meldelix.draw2.net.SMReportService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportItemCallback implements SMReportService.ReportCallback {
	
	final SMCSReportManager manager;
	final String feedUri;
	final Activity activity;
	
	public ReportItemCallback (SMCSReportManager manager, String uri, Activity activity) {
		this.manager = manager;
		this.feedUri = uri;
		this.activity = activity;
	}
	
	@Override
	public void onComplete(JSONObject jResp, String error) {
		if (jResp != null) {
			
			JSONObject error_json;
			
			// Batch call and singular call don't have the same structure,
			// so handle them differently
			if (jResp.has("error")) {
				error_json = jResp.optJSONObject("error") ;
			} else {
				JSONArray calls = jResp.optJSONArray("calls");
				JSONObject call_zero = calls.optJSONObject(0);
				error_json = call_zero.optJSONObject("error");
			}
			
			if (error_json != null) {
				// A response with no error object leaves the passed-in error unchanged.
				error = error_json.optString("type");
			}
		} else {
			// A missing response always counts as a failure, with this text as the error.
			error = "No resopnse";
		}

		if (error == null) {
			
			// Remove the reported item from the feed cache and flag it as reported
        	SMFeedCacheRegistry.getInstance().removeFeedItemsByUriOrReferenceUri(feedUri);
			SMFeedItemPropertyModel propertiesModel = SomethingApplication.getDataManager().getCurrentFeedItemPropertyModel();
			SMFeedItemPropertyVO propertiesVO = propertiesModel.propertyForFeedUri(feedUri);
			// A missing property record is created, so the reported flag is always stored.
			if (propertiesVO==null)
				propertiesVO = propertiesModel.addNewPropertyForFeedUri(feedUri);
			propertiesVO.setIsReported(true);        	
			propertiesModel.persistItem(propertiesVO);
			// The change is persisted locally first, then pushed to the remote side.
			propertiesModel.syncRemote(true);

			// Fire the report event
			SomethingApplication.getEventBus().post(new SMServiceEventReportItem(null, feedUri));
			
			// Show the confirmation on the UI thread
			activity.runOnUiThread(new ReportItemSuccessRunnable(this));
			
		} else {
			
			// Display the failure error message
			manager.showDeleteDialogOnUiThread(activity, error);
		}
	}
}
