/*
 * Receives the inventory model's answer for one ProductAcquireTask and reports it to that task's
 * fragment. Both outcomes take the product out of the fragment's pending set under the set's lock.
 * Success then runs the acquired-product handling and purchase tracking, while failure posts the
 * finish runnable to the fragment's main-thread handler.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMInventoryItemVO;
import com.meldelix.draw2.model.shop.SMInventoryModel.AcquireProductCallback;
import com.meldelix.draw2.model.shop.SMUnacquirableReason;

class AcquireCallback implements AcquireProductCallback {
	final ProductAcquireTask task;

	AcquireCallback(ProductAcquireTask task) {
		this.task = task;
	}

	@Override public void onSuccess(SMInventoryItemVO item) {
		// Only a non-null item is treated as an acquired product.
		if (item != null) {
			synchronized (task.fragment.pendingProducts) {
				task.fragment.pendingProducts.remove(task.product);
			}
			task.fragment.onProductAcquired(task.product);
			task.fragment.trackProductPurchase(task.product);
		}
	}

	@Override public void onFailure(SMUnacquirableReason reason) {
		// release the pending state when the purchase fails
		synchronized (task.fragment.pendingProducts) {
			task.fragment.pendingProducts.remove(task.product);
		}
		task.fragment.handler.post(task.fragment.finishAcquireRunnable);
	}
}
