/*
 * Answers whether a given shop product is currently pending.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.shop.SMShopProductVO;

public interface PendingProductChecker {
	boolean isPending(SMShopProductVO product);
}
