/*
 * Subclass of SMInventoryItemVO that adds no fields or behavior of its own.
 */
package com.meldelix.draw2.model.shop.meco;

import com.meldelix.draw2.model.shop.SMInventoryItemVO;

public class SMMecoInventoryItemVO extends SMInventoryItemVO {
}
