/*
 * Click listener for the main header's shop button; it logs the click to analytics, then runs the
 * default action of a new shop action provider.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.activity.MainActivity;

public class OpenShopListener implements View.OnClickListener
{
    final MainActivity activity;
    
    public OpenShopListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        AnalyticsTracker.getInstance().logFlowSimple("main_header", "shop", "clicked", "");
        new ShopActionProvider(activity).onPerformDefaultAction();
    }
}
