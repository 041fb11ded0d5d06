/*
 * List fragment for one shop category: on view creation it restores the category, starts an
 * analytics timing event for it, inflates the list layout and hands adapter building to
 * ShopAdapterLoader on the worker handler. Purchases and inventory events refresh the list only
 * once an adapter exists, and each time the page becomes visible a view is logged. The shop and
 * inventory models are fetched when the fragment object is built, so a recreated fragment reads
 * the data manager's current ones.
 */
package com.meldelix.draw2;

import com.squareup.otto.Subscribe;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMInventoryModel;
import com.meldelix.draw2.model.shop.SMShopCategoryVO;
import com.meldelix.draw2.model.shop.SMShopModel;

import java.util.Locale;

/**
 * Shows one shop category as a list, loaded off the main thread.
 */
@SuppressLint("ValidFragment")
public class ShopProductCategoryFragment extends BaseShopFragment {
    protected final SMShopModel shopModel;
    protected final SMInventoryModel inventoryModel;
    /**
     * listView is set in onCreateView; adapter is never assigned in this class, so it stays null
     * until code outside it sets it.
     */
    protected ListView listView;
    protected BaseAdapter adapter;

    /**
     * The system recreates fragments through this no-argument constructor, which is why category
     * can be null until restoreCategory runs.
     */
    public ShopProductCategoryFragment() {
        shopModel = SomethingApplication.getDataManager().getShopModel();
        inventoryModel = SomethingApplication.getDataManager().getCurrentInventoryModel();
    }

    /**
     * Only new fragments take a category directly; after recreation the category comes from
     * setCategory or from the saved uid.
     */
    public ShopProductCategoryFragment(SMShopCategoryVO category) {
        this();
        this.category = category;
    }

    /**
     * Overridable so a subclass can use another layout; that layout must still hold a ListView
     * with id tool_listview.
     */
    protected int getLayoutId() {
        return R.layout.shop_tool_layout;
    }

    public void setCategory(SMShopCategoryVO category) {
        this.category = category;
    }

    /**
     * Falls back to the uid saved under "shopCategoryUid" only when no category was set; an
     * unknown uid leaves the category as whatever getCategoryByUid returns.
     */
    protected void restoreCategory(Bundle savedInstanceState) {
        if (category == null && savedInstanceState != null) {
            int uid = savedInstanceState.getInt("shopCategoryUid");
            category = SomethingApplication.getDataManager().getShopModel().getCategoryByUid(uid);
        }
    }

    public void onResume() {
        super.onResume();
        // Registers with the event bus on every resume, and this class never unregisters in
        // onPause.
        SomethingApplication.getEventBus().register(this);
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Logs a view each time the page becomes visible to the user.
     */
    public void setUserVisibleHint(boolean visible) {
        // Each true call logs again, so showing the page twice logs two views.
        super.setUserVisibleHint(visible);
        if (visible) {
            trackView();
        }
    }

    protected void trackView() {
        // Logged under the category key with the action "viewed"; the source comes from
        // swapTrackingSource.
        AnalyticsTracker.getInstance().logFlowSimple(
                getCategoryKey(),
                null,
                "viewed",
                swapTrackingSource());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        restoreCategory(savedInstanceState);
        // Logged as "flows/shop/<key>", or "flows/shop/null_shop_category" when no category could
        // be restored.
        String event = String.format(
                Locale.ENGLISH,
                "%s/%s",
                "flows/shop",
                category != null ? category.key : "null_shop_category");
        AnalyticsTracker.getInstance().recordEventStart(event);

        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View v = inflater.inflate(getLayoutId(), null);
        listView = ((ListView) v.findViewById(R.id.tool_listview));
        // Builds the list adapter on the worker handler; adapter stays null until that finishes,
        // hence the null checks below.
        new ShopAdapterLoader(this, inflater).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
        return v;
    }

    @Override
    protected void showPurchasedSwatch() {
        // The toast is shown first; the list refresh is skipped while the adapter is still null.
        int purchasedImage = R.drawable.dummy_shop_swatch_check;
        String purchasedMessage = LanguageManager.getInstance().getStringById(
                R.string.package_shop,
                R.string.key_shop_shop_product_purchased);
        CustomToast customToast = new CustomToast(purchasedImage, purchasedMessage);
        SomethingApplication.getSyncManager().show(customToast);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAcquireFinished() {
        // Redraws rows so newly owned items show their new state; nothing happens before the
        // adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onInventoryUpdated(InventoryItemAcquiredEvent event) {
        // Bus events may arrive off the main thread, so the refresh is posted to the handler.
        handler.post(finishAcquireRunnable);
    }

    /**
     * Null means this page names no ad placement.
     */
    public String getAdPlacement() {
        return null;
    }
}
