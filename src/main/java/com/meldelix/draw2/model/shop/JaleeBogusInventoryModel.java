package com.meldelix.draw2.model.shop;

/**
 * Inventory model stub that reports fixed currency quantities.
 */
public class JaleeBogusInventoryModel extends SMInventoryModel {
    /**
     * Instantiates a new inventory model stub.
     *
     * @param userId the user id
     */
    public JaleeBogusInventoryModel(String userId) {
        super(userId);
    }

    /* (non-Javadoc)
     * @see com.meldelix.draw2.model.shop.SMInventoryModel#getQuantityOfCurrency(java.lang.String)
     */
    @Override
    public int getQuantityOfCurrency(String currencyKey) {
        // Any key other than the soft currency, including the hard currency or an unknown key,
        // reports 4000; a null key throws here because equals is called on it.
        return currencyKey.equals(SMInventoryModel.SHOP_CURRENCY_KEY_SOFT)
                ? 100
                : 4000;
    }
}
