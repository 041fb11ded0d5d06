/*
 * Builds the shop's category pager adapter and preloads its drawables in doInBackground. On
 * completion it installs the adapter on the activity with the activity as listener, and refreshes
 * the tab indicator. It then selects a tab if the launching intent asked for one, and points the
 * coin and star buttons at their tabs.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.ui.shop.ShopActivity;

public class ShopLoadTask extends ZAsyncTask {

	final ShopActivity activity;
	
	public ShopLoadTask(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return createAdapter((Void[])params);
	}

    @Override
    protected void onPostExecute(Object result) {
    	applyAdapter((ShopCategoryPagerAdapter) result);
    }

	protected ShopCategoryPagerAdapter createAdapter(Void... voids) {
		ShopCategoryPagerAdapter adapter = new ShopCategoryPagerAdapter(activity, activity.getSupportFragmentManager());
        adapter.preloadDrawables();
        return adapter;
    }
    
    protected void applyAdapter(ShopCategoryPagerAdapter adapter) {
		activity.tabAdapter = adapter;
        activity.tabAdapter.setListener(activity);
        activity.pager.setAdapter(activity.tabAdapter);
        activity.tabIndicator.notifyDataSetChanged();
        // see if a particular category was requested by the intent
        int uid = activity.getIntent().getIntExtra("categoryUid", -1);
        String key = activity.getIntent().getStringExtra("categoryKey");
        if (uid >= 0) {
        	activity.selectTab(uid);
        } else if (key != null) {
        	activity.selectTabByKey(key);
        }
        activity.coinButton.setOnClickListener(new CoinsTabClickListener(this));
        activity.starButton.setOnClickListener(new StarsTabClickListener(this));
    }
}
