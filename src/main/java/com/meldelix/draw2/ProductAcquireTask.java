/*
 * Runs one product acquisition for a BaseShopFragment on the worker handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.shop.SMShopProductVO;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

class ProductAcquireTask extends ZAsyncTask<Void,Void,Void> {
	final BaseShopFragment fragment;
	final SMShopProductVO product;

	ProductAcquireTask(BaseShopFragment fragment, SMShopProductVO product) {
		this.fragment = fragment;
		this.product = product;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		return acquireIfAllowed(unused);
	}

	protected Void acquireIfAllowed(Void... unused) {
		Void result = null;
		// A null product or a product that is already pending is skipped, so the same product is
		// not acquired twice at once.
		if (product != null && !fragment.pendingProducts.contains(product)) {
			SMUnacquirableReason reason = product.getReasonCannotBeAcquiredByCurrentUser();
			// Reason type 1 shows the currency-out dialog on the main thread; any other non-null
			// reason does nothing.
			if (reason != null && reason.type == 1) {
				fragment.handler.post(new ShowCurrencyOutRunnable(this));
			} else if (reason == null) {
				// Products with instanceType 4 are acquired without being marked pending and
				// without posting the finish hook here.
				if (product.instanceType != 4) {
					synchronized (fragment.pendingProducts) {
						fragment.pendingProducts.add(product);
					}
					fragment.handler.post(fragment.finishAcquireRunnable);
				}

				SomethingApplication.getDataManager().getCurrentInventoryModel()
						.acquireProduct(product, new AcquireCallback(this));
			}
		}
		return result;
	}
}
