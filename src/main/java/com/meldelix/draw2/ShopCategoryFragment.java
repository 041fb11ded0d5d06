/*
 * Shows one currency category of the shop, stars or coins, as a list. onCreateView restores the
 * category, starts a timed analytics event for it, inflates the layout and creates a
 * ShopCurrencyAdapter. It then hands loading to a ShopCategoryLoadTask on the worker handler. That
 * task reads this fragment's category, shopModel, adapter, currencyListener, listView2 and
 * handler. The tracking overrides log view, click and purchase flows under the category key.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMShopCategoryVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.Locale;

public class ShopCategoryFragment extends ShopProductCategoryFragment {

    /**
     * Copied into the adapter when the load task runs, so a listener set after that point never
     * reaches the adapter.
     */
    StringCallback currencyListener;
    protected ListView listView2;

    public ShopCategoryFragment() {
        super();
    }

    public ShopCategoryFragment(SMShopCategoryVO category) {
        super(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreCategory(savedInstanceState);
        if (category != null) {
            AnalyticsTracker.getInstance().recordEventStart(String.format(Locale.ENGLISH, "%s/%s", "flows/shop", category.key));
        }

        // Inflated with a null parent, so the layout root's layout params are not resolved against
        // the container.
        View view = inflater.inflate(getLayoutId(), null);
        listView2 = (ListView)view.findViewById(R.id.tool_listview);
        // build the adapter; the products are loaded in the background
        adapter = new ShopCurrencyAdapter(getActivity());
        ShopCategoryLoadTask task = new ShopCategoryLoadTask(this);
        task.execute(SomethingApplication.getWorkerHandler(), new Void[0]);
        return view;
    }

    @Override
    protected void trackView() {
        // a top level category view has no product
        AnalyticsTracker.getInstance().logFlowSimple(getCategoryKey(), "", "viewed", getTrackingLabel());
    }

    @Override
    protected void trackProductClick(SMShopProductVO product) {
        AnalyticsTracker.getInstance().logFlowSimple(getCategoryKey(), product.key, "clicked", "");
    }

    @Override
    protected void trackProductPurchase(SMShopProductVO product) {
        // Only products with an acquire reward are tracked. The number logged is the user's
        // current quantity of that reward's currency, read from the inventory model.
        if (product.acquireReward != null) {
            String key = product.acquireReward.getCurrencyKey();
            int count = SomethingApplication.getDataManager().getInventoryModel(AppCredentials.SHARED_INSTANCE.getUserId())
                    .getQuantityOfCurrency(key);
            AnalyticsTracker.getInstance().logFlowAt(getCategoryKey(), product.key, "purchased", "", count);
        }
    }

    /**
     * The category viewed, by uid.
     */
    protected String getTrackingLabel() {
        return String.valueOf(category.uid);
    }

    @Override
    protected String getCategoryKey() {
        // Uid 51 maps to "stars"; every other uid, 50 included, maps to "coins".
        return category.uid == 51 ? "stars" : "coins";
    }

    public void setCurrencyListener(StringCallback callback) {
        currencyListener = callback;
    }
}
