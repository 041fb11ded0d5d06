/*
 * Cache listener for the chooser that finishes the activity with a JSON result holding the
 * selected item's drawing URL. If caching fails, or there is no selection or URL, the result is
 * null.
 */
package com.meldelix.draw2;

import com.google.gson.JsonObject;
import com.meldelix.draw2.ui.recycled.RecycledDrawingChooserActivity;

public class DrawingTrackCallback implements BinaryCacheListener {
	final RecycledDrawingChooserActivity activity;

	public DrawingTrackCallback(RecycledDrawingChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		// A non-null item and URL give a result like {"drawingTrack":"<url>"}. Anything else falls
		// through to onFailure.
		if ((this.activity.selectedFeedItem != null) && (this.activity.selectedFeedItem.getDrawingUrl() != null)) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("drawingTrack", this.activity.selectedFeedItem.getDrawingUrl());
			activity.finishWithResult(jsonObject.toString());
		} else {
			onFailure();
		}
	}

	@Override
	public void onFailure() {
		activity.finishWithResult(null);
	}

}
