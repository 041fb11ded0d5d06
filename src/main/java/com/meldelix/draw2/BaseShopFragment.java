/*
 * Base for shop screens that run the purchase flow for one shop category. A purchase request
 * either opens a PurchaseDialog or goes straight to acquireProduct, which runs a
 * ProductAcquireTask on the application's worker handler. The task and its callback mark products
 * in pendingProducts and post runnables back to the main-thread handler to show the success toast,
 * the currency-out dialog or the finish hook. pendingProducts is shared with those worker-side
 * classes, so each access here locks on the set itself.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.shop.SMShopCategoryVO;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.shop.ShopActivity;
import com.meldelix.sdk.economy.listener.StartupListener;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseShopFragment extends BannerAdFragment
		implements PendingProductChecker, ShopPurchaseListener {

	protected SMShopCategoryVO category;

	protected Set<SMShopProductVO> pendingProducts;
    protected Handler handler;
	protected final Runnable showSwatchRunnable;
    protected final Runnable finishAcquireRunnable;

	public BaseShopFragment() {
		super();
		this.pendingProducts = new HashSet<SMShopProductVO>();
		// Bound to the main looper so that runnables posted from the worker task run on the UI
		// thread.
		this.handler = new Handler(Looper.getMainLooper());
		this.showSwatchRunnable =  new ShowSwatchRunnable(this);
		this.finishAcquireRunnable = new FinishAcquireRunnable(this);
	}

	@Override public void onCreate(Bundle args) {
		super.onCreate(args);
		// A category assigned before onCreate is kept; only a null one is resolved from a uid.
		if (this.category == null) {
			int categoryUid = 5; // default
			if (args != null) {
				// args is the saved-instance bundle, so the uid written by onSaveInstanceState is
				// read back here; with no bundle or no key the default 5 stays.
				categoryUid = args.getInt("shopCategoryUid", categoryUid);
			}
			this.category = SomethingApplication.getDataManager().getShopModel().getCategoryByUid(categoryUid);
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null && this.category != null) {
			outState.putInt("shopCategoryUid", category.uid);
		}
	}

	@Override public boolean isPending(SMShopProductVO product) {
		synchronized (this.pendingProducts) {
			return this.pendingProducts.contains(product);
		}
	}

	@Override public void onPurchaseRequested(SMShopProductVO product, boolean needsDialog) {
		// While the economy has not started, this request only tries to start it when allowed; the
		// product is neither tracked nor acquired.
		if (!EconomyController.getInstance().isStarted()) {
			if (EconomyController.getInstance().canStart()) {
				EconomyController.getInstance().startup(AppCredentials.SHARED_INSTANCE.getUserId(), (StartupListener) null);
			}
		} else {
			trackProductClick(product);
			if (needsDialog) {
				new PurchaseDialog(getActivity(), product, new ParentProductListener(this)).show();
			} else {
				acquireProduct(product);
			}
		}
	}

	protected void acquireProduct(SMShopProductVO product) {
		new ProductAcquireTask(this, product).execute(SomethingApplication.getWorkerHandler());
	}

	protected void onProductAcquired(SMShopProductVO product) {
		SomethingApplication.getAudioManager().getPurchaseSoundId(product);
		handler.post(showSwatchRunnable);
	}

	protected void showPurchasedSwatch() {
		CustomToast toast = new CustomToast(R.drawable.dummy_shop_swatch_check,
				LanguageManager.getInstance().getStringById(R.string.package_shop,
						R.string.key_shop_shop_product_purchased));

		SomethingApplication.getSyncManager().show(toast);
	}

	protected void onAcquireFinished() {
		// stub, override where needed
	}

	protected void showCurrencyOut(SMShopProductVO product) {
		String currencyKey = product.getAcquirePrice().getCurrencyKey();
		FragmentActivity activity = getActivity();

		if (activity != null) {
			new CurrencyOutDialog(activity, product,
					new CurrencyOutTrackingListener(this, currencyKey, activity)).show();
		}
	}

	protected void trackProductClick(SMShopProductVO product) {
		AnalyticsTracker.getInstance().logFlowSimple(
				product.key, null, "clicked", swapTrackingSource());
	}

	protected void trackProductPurchase(SMShopProductVO product) {
		AnalyticsTracker.getInstance().logFlowSimple(
				product.key, null, "purchased", swapTrackingSource());
	}

	/**
	 * Returns the ShopActivity's previous referringPage and replaces it with this category's key,
	 * or "?". For example, if another category's page set referringPage, a click here is logged
	 * with that page and then leaves this category as the referrer for the next event. Outside a
	 * ShopActivity it returns null and changes nothing.
	 */
	protected String swapTrackingSource() {
		String referrer = null;
		if (getActivity() instanceof ShopActivity) {
			ShopActivity shopActivity = (ShopActivity)getActivity();

			// swap the referring page with the current category key
			referrer = shopActivity.referringPage;
			shopActivity.referringPage = (category != null ? category.key : "?");
		}
		return referrer;
	}

	protected String getCategoryKey() {
		return (category != null ? category.key : "?");
	}
}
