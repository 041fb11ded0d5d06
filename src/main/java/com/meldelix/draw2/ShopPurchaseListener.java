/*
 * Callback through which the shop adapter passes on a product purchase request.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMShopProductVO;

public interface ShopPurchaseListener {
	void onPurchaseRequested(SMShopProductVO product, boolean showPrompt);
}
