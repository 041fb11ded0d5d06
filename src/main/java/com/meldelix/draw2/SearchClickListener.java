/*
 * Click handler for the gallery header's search button: logs a search flow event and starts
 * SearchActivity. The intent is built from the context given at construction but launched through
 * the fragment.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.search.SearchActivity;

class SearchClickListener implements View.OnClickListener
{
    final GalleryFragment owner;
    final Context context;
    SearchClickListener(GalleryFragment owner, Context context)
    {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        // start the search activity
        AnalyticsTracker.getInstance().logFlowSimple("search", "", "", "");
        Intent i = new Intent(context, SearchActivity.class);
        owner.startActivity(i);
    }
}
