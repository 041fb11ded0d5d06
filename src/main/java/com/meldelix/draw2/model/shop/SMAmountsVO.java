/*
 * Maps currency or product keys to integer amounts, using the HashMap itself as the payload;
 * price, grant and reward subclasses share these accessors.
 */
package com.meldelix.draw2.model.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMAmountsVO extends HashMap<String, Object> {

    private static final long serialVersionUID = -8493106025457260066L;

    /**
     * Kept outside the map entries, so it never appears among the currency keys.
     */
    public String trackingReason;

    public SMAmountsVO() {
    }

    public SMAmountsVO(String key, int amount) {
        this.setAmountForCurrency(key, amount);
    }

    public String getCurrencyKey() {
        // Returns whichever key the HashMap iterates first, so with several keys the choice does
        // not follow insertion order.
        return (size() == 0) ? null : keySet().iterator().next();
    }

    public int getAmount() {
        return (size() == 0) ? 0 : getAmountForCurrency(getCurrencyKey());
    }

    public List<String> getAllCurrencyKeys() {
        ArrayList<String> ret = new ArrayList<String>();
        for (String key : keySet()) {
            // Null and empty keys are skipped.
            if (key != null && !key.isEmpty()) {
                ret.add(key);
            }
        }

        return ret;
    }

    public int getAmountForCurrency(String currencyKey) {
        Object obj = this.get(currencyKey);
        // Missing or non-Number values read as 0; a stored 2.7 reads as 2.
        return (obj != null && obj instanceof Number) ? ((Number) obj).intValue() : 0;
    }

    public String getTrackingReason() {
        return this.trackingReason;
    }

    protected void setAmountForCurrency(String currencyKey, int amount) {
        this.put(currencyKey, amount);
    }
}
